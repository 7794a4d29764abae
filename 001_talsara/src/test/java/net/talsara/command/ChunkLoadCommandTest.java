package net.talsara.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ChunkLoadCommandTest {

	/**
	 * /tma chunkload start takes its radius and duration flags in either order, beside the other commands'
	 * branches of the same tma root; a bad value or a repeated flag is refused while parsing.
	 */
	@Test
	void flagsInAnyOrderAndBadValueRefused() {
		FabricLoaderImpl.INSTANCE.boot(false);
		MinecraftServer server = new MinecraftServer();
		List<String> console = new ArrayList<>();
		server.start();
		server.createPlayer("Alex");
		server.setConsole(text -> console.add(text.getString()));

		assertEquals(1, server.runCommand("/tma chunkload start Alex duration 40 radius 2"));
		assertEquals(1, server.runCommand("tma chunkload start @a radius 2 duration 40"));
		assertEquals(1, server.runCommand("tma chunkload stop Alex"));
		assertEquals(0, server.runCommand("tma fakeblock clear 1 2 3"));
		assertEquals(List.of("Loading 5x5 chunks around Alex for 40 ticks", "Loading 5x5 chunks around Alex for 40 ticks",
				"Stopped chunk loading on 1 entity", "No fake block at 1, 2, 3"), console);

		console.clear();
		assertEquals(0, server.runCommand("tma chunkload start Alex radius -1"));
		assertEquals(0, server.runCommand("tma chunkload start Alex radius 1 radius 2"));
		assertEquals(List.of("Integer must not be less than 0, found -1", "...ex radius -1<--[HERE]",
				"Incorrect argument for command", "... radius 1 radius 2<--[HERE]"), console);
		server.stop();
	}
}
