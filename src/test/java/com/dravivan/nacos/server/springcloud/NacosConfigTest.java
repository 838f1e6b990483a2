/*
 * Checks that NacosConfig.getConfigByEnv returns a one-entry namespace map for each known
 * environment name and an empty map for an unknown name.
 */
package com.dravivan.nacos.server.springcloud;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NacosConfigTest {

	@Test
	void getConfigByEnvGivesNamespaceOfKnownEnvOnly() {
		assertEquals(Map.of(NacosConfig.NAMESPACE, "9f1c5736-ee51-4f34-ba2f-5b8fa1afe5f7"), NacosConfig.getConfigByEnv("qa"));
		assertEquals(Map.of(NacosConfig.NAMESPACE, "c62f76fe-de99-4a00-8d02-cc250a733df1"), NacosConfig.getConfigByEnv("dev"));
		assertEquals(Map.of(NacosConfig.NAMESPACE, "63bc5189-12ad-4c35-aeed-2fefa5a8a0be"), NacosConfig.getConfigByEnv("online"));
		assertTrue(NacosConfig.getConfigByEnv("prod").isEmpty());
		// A null name is not treated as unknown: it fails with NullPointerException.
		assertThrows(NullPointerException.class, () -> NacosConfig.getConfigByEnv(null));
	}
}
