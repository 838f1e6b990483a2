/*
 * Boots a minimal Spring application whose system-environment source is replaced by a fixed map,
 * then checks what the post-processor wrote into the defaultProperties source. When all three
 * Nacos variables are present, their values become the defaults. When any of them is missing, the
 * defaults are taken from the environment's resolved properties instead. A yml file extension is
 * always added, and values the application itself supplied as defaults are kept.
 */
package com.dravivan.nacos.server.springcloud;

import static com.dravivan.nacos.server.springcloud.NacosServerEnvironmentPostProcessor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.env.SystemEnvironmentPropertySource;

class NacosServerEnvironmentPostProcessorTest {

	@Configuration
	static class App {
	}

	/**
	 * All three variables are set, so the variable branch is taken; the one server address feeds
	 * both the config and the discovery address.
	 */
	private static final Map<String, Object> ALL_VARIABLES = Map.of(SPRING_CLOUD_NACOS_CONFIG_SERVER_ADDR, "env-host:8848",
			SPRING_CLOUD_NACOS_USERNAME, "env-user", SPRING_CLOUD_NACOS_PASSWORD, "env-pass");

	/** Starts a real application whose operating-system environment holds only the given variables. */
	private static ConfigurableEnvironment start(Map<String, Object> variables, Map<String, Object> defaults, String... args) {
		StandardEnvironment environment = new StandardEnvironment();
		// The source keeps the standard name so the post-processor finds it there, while the real
		// operating-system variables are kept out.
		environment.getPropertySources().replace(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME,
				new SystemEnvironmentPropertySource(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME, variables));
		SpringApplication application = new SpringApplication(App.class);
		application.setWebApplicationType(WebApplicationType.NONE);
		application.setEnvironment(environment);
		application.setDefaultProperties(defaults);
		// Closing the context still leaves its environment readable for the assertions.
		try (ConfigurableApplicationContext context = application.run(args)) {
			return context.getEnvironment();
		}
	}

	private static Object defaultProperty(ConfigurableEnvironment environment, String key) {
		// Reads the source directly so that higher-precedence sources, such as command-line
		// arguments, cannot mask the default.
		return environment.getPropertySources().get("defaultProperties").getProperty(key);
	}

	@Test
	void allVariablesSetGiveLowestPrecedenceDefaults() {
		ConfigurableEnvironment environment = start(ALL_VARIABLES, Map.of(), "--" + USERNAME + "=cli-user");
		assertEquals("env-host:8848", defaultProperty(environment, SERVER_ADDR));
		assertEquals("env-host:8848", defaultProperty(environment, DISCOVERY_SERVER_ADDR));
		assertEquals("env-user", defaultProperty(environment, USERNAME));
		assertEquals("env-pass", defaultProperty(environment, PASSWORD));
		assertEquals("yml", defaultProperty(environment, FILE_EXTENSIION));
		// The resolved value is the command-line one, because defaultProperties has the lowest
		// precedence.
		assertEquals("cli-user", environment.getProperty(USERNAME));
	}

	@Test
	void missingVariableFallsBackToApplicationProperties() {
		// Only the username variable is set, so even the username default comes from the command
		// line rather than the variable.
		ConfigurableEnvironment environment = start(Map.of(SPRING_CLOUD_NACOS_USERNAME, "env-user"), Map.of(),
				"--" + SERVER_ADDR + "=cli-host:8848", "--" + USERNAME + "=cli-user", "--" + PASSWORD + "=cli-pass");
		assertEquals("cli-host:8848", defaultProperty(environment, SERVER_ADDR));
		assertEquals("cli-user", defaultProperty(environment, USERNAME));
		assertEquals("cli-pass", defaultProperty(environment, PASSWORD));

		environment = start(Map.of(), Map.of());
		assertNull(environment.getProperty(SERVER_ADDR));
		assertNull(environment.getProperty(USERNAME));
		assertNull(environment.getProperty(PASSWORD));
		// The extension default is added even when no Nacos values exist anywhere.
		assertEquals("yml", environment.getProperty(FILE_EXTENSIION));
	}

	@Test
	void applicationDefaultPropertiesKeepTheirValues() {
		ConfigurableEnvironment environment = start(ALL_VARIABLES, Map.of(FILE_EXTENSIION, "properties", USERNAME, "own-user"));
		assertEquals("properties", defaultProperty(environment, FILE_EXTENSIION));
		assertEquals("own-user", defaultProperty(environment, USERNAME));
		assertEquals("env-host:8848", defaultProperty(environment, SERVER_ADDR));
	}
}
