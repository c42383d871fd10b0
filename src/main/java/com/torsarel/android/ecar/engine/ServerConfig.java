package com.torsarel.android.ecar.engine;

/**
 * 服务器地址配置：the one setting of the backend. It points at the replacement server on this
 * machine (stubs/server), which listens on the port named here.
 */
public class ServerConfig {
	public static final String SERVER_URL = "http://localhost:8686/ecar/";
}
