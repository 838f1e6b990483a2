/*
 * Builds a property map that sets the Nacos config namespace for an environment name: "dev", "qa"
 * or "online" each yield one fixed entry, and any other name yields an empty map plus a logged
 * error.
 */
package com.dravivan.nacos.server.springcloud;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.cloud.nacos.config")
public class NacosConfig {
    private static final Logger log = LoggerFactory.getLogger(NacosConfig.class);
    public static final String NAMESPACE = "spring.cloud.nacos.config.namespace";

    /**
     * Returns a new map on each call; a null env throws NullPointerException from the string
     * switch.
     */
    public static Map<String, Object> getConfigByEnv(String env) {
        Map<String, Object> map = new HashMap<>();
        switch (env) {
            case "dev":
                map.put(NAMESPACE, "c62f76fe-de99-4a00-8d02-cc250a733df1");
                break;
            case "qa":
                map.put(NAMESPACE, "9f1c5736-ee51-4f34-ba2f-5b8fa1afe5f7");
                break;
            case "online":
                map.put(NAMESPACE, "63bc5189-12ad-4c35-aeed-2fefa5a8a0be");
                break;
            // Matching is case-sensitive, so "Dev" lands here and the map stays empty.
            default:
                log.error("no activeProfile get, please check you profile");
        }
        return map;
    }
}
