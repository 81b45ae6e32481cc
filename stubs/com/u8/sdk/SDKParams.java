/* Stand-in for the U8 aggregation SDK's channel params (an outside framework not served by any
 * registry); not the real framework. A view of developer_config.properties as U8Application read it. */
package com.u8.sdk;

import java.util.Properties;

public class SDKParams {

	private final Properties config;

	SDKParams(Properties config) {
		this.config = config;
	}

	// 没有该键时返回 null
	public String getString(String key) {
		return config.getProperty(key);
	}

}
