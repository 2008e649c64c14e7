package com.ixrolor;

import com.vallabex.game.net.TestServer;

import java.io.File;

/** A flat-level test server with the given plug-in jars from target/plugins in its plugins/. */
public final class Plugins {

	public static TestServer server(String... jars) throws Exception {
		TestServer server = new TestServer("generator=FLAT", "plants-gen=false", "caves-gen=false", "liquids-gen=false",
				"sands-gen=false", "ores-gen=false");
		for (String jar : jars) {
			server.plugins(new File("target/plugins", jar + ".jar"));
		}
		return server;
	}

	public static TestServer all() throws Exception {
		return server("Permissions", "MoreCommands", "PolyTerra");
	}
}
