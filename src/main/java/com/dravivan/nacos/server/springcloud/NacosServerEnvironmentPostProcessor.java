/*
 * Supplies Nacos connection settings to Spring Boot before the application context starts. It
 * prefers three upper-case variables read straight from the system environment source. If any of
 * them is absent, it falls back to the spring.cloud.nacos.* properties. It then builds a map that
 * fixes the config file extension to yml and reuses the config server address for discovery. That
 * map is merged into the defaultProperties source, or added as a new lowest-precedence source.
 */
package com.dravivan.nacos.server.springcloud;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

public class NacosServerEnvironmentPostProcessor implements EnvironmentPostProcessor {

	private static final Logger log = LoggerFactory.getLogger(NacosServerEnvironmentPostProcessor.class);

	private static final String PROPERTY_SOURCE_NAME = "defaultProperties";

	public static final String SPRING_CLOUD_NACOS_CONFIG_SERVER_ADDR = "SPRING_CLOUD_NACOS_CONFIG_SERVER_ADDR";
	public static final String SPRING_CLOUD_NACOS_USERNAME = "SPRING_CLOUD_NACOS_USERNAME";
	public static final String SPRING_CLOUD_NACOS_PASSWORD = "SPRING_CLOUD_NACOS_PASSWORD";
	
	public static final String USERNAME = "spring.cloud.nacos.username";	
	public static final String PASSWORD = "spring.cloud.nacos.password";
	
	public static final String SERVER_ADDR = "spring.cloud.nacos.config.server-addr";
	public static final String FILE_EXTENSIION = "spring.cloud.nacos.config.file-extension";
	public static final String NAMESPACE = "spring.cloud.nacos.config.namespace";
	public static final String DISCOVERY_SERVER_ADDR = "spring.cloud.nacos.discovery.server-addr";
	
	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
		log.info("welcome use nacos , begin init config, get activeProfiles... ");
		PropertySource<?> system = environment.getPropertySources().get(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME);
		// Looks up the exact variable names in the system environment source itself, not through
		// the environment's property resolution.
		Object serverAddr = system.getProperty(SPRING_CLOUD_NACOS_CONFIG_SERVER_ADDR);
		Object userName = system.getProperty(SPRING_CLOUD_NACOS_USERNAME);
		Object password = system.getProperty(SPRING_CLOUD_NACOS_PASSWORD);
		
		// The fallback replaces all three values together. For example, if the address and
		// username variables are set but the password is not, all three come from the
		// spring.cloud.nacos.* properties.
		if (null == serverAddr || null == userName || null == password ) {
			serverAddr = environment.getProperty(SERVER_ADDR);
			userName = environment.getProperty(USERNAME);
			password = environment.getProperty(PASSWORD);
			// Values still missing here stay null and are put into the map below anyway.
			if (null == serverAddr || null == userName || null == password) {
				log.warn("nacos config is missing, use project config");
			}
		}
		environment.getActiveProfiles();
		Map<String, Object> map = new HashMap<>();
		map.put(FILE_EXTENSIION, "yml");
		//username
		map.put(USERNAME, userName);
		map.put(PASSWORD, password);
		map.put(SERVER_ADDR, serverAddr);
		// Discovery is pointed at the same server address as config.
		map.put(DISCOVERY_SERVER_ADDR, serverAddr);
		MapPropertySource target = new MapPropertySource(PROPERTY_SOURCE_NAME, map);
		MutablePropertySources propertySources = environment.getPropertySources();
		// merge into an existing defaultProperties source without overriding its keys
        if (propertySources.contains(PROPERTY_SOURCE_NAME)) {
            PropertySource<?> source = propertySources.get(PROPERTY_SOURCE_NAME);
            try {
				target = (MapPropertySource) source;
				 // Keys already in the existing source keep their values; entries from the local
				 // map only fill gaps.
				 for (String key : map.keySet()) {
		                if (!target.containsProperty(key)) {
		                	target.getSource().put(key, map.get(key));
		                }
		            }
            } catch (Exception e) {
			}
           
        }
        // addLast gives the new source the lowest precedence, so any other source defining the
        // same keys wins.
        if (!propertySources.contains(PROPERTY_SOURCE_NAME)) {
        	 environment.getPropertySources().addLast(target);
		}
	}

}
