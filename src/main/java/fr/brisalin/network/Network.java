/*
 * Defines one Forge channel that carries every message between the client screen and the server
 * logic. Each message is a small holder class registered with an id, an encoder, a decoder and a
 * handler. Client-side helpers send requests and actions to the server. There the handlers take
 * the sender, queue the work on the main thread and pass it to the teleport, scan, command or
 * transfer code. Replies and the beam effect go back to single players and are handled only on a
 * physical client, and init must run on both sides, with the same ids, before any helper sends.
 */
package fr.brisalin.network;

import fr.brisalin.AsgardCommands;
import fr.brisalin.AsgardMod;
import fr.brisalin.AsgardPlayerTransfer;
import fr.brisalin.AsgardScan;
import fr.brisalin.TeleportLogic;
import fr.brisalin.client.AsgardBeamRenderer;
import fr.brisalin.client.ClientUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Network {
	/**
	 * Both acceptance predicates compare against this exact string, so a client and server holding
	 * different values are refused on connection; a layout change that keeps the same value would
	 * let mismatched peers misread bytes.
	 */
	private static final String VERSION = "2";
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation(AsgardMod.ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

	private Network() {
	}

	public static void init() {
		// Ids are the wire discriminators and must be unique across both methods; registerScans
		// takes 4 to 6, so a new message needs an id unused in either place, such as 14.
		CHANNEL.registerMessage(0, Open.class, (m, b) -> {
		}, b -> new Open(), (m, s) -> {
			// The supplier returns a method reference instead of calling ClientUI directly, so the
			// client-only class is touched only when this runs on a client.
			s.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientUI::open));
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(1, Transfer.class, (m, b) -> {
			// The encoder's write order (pos, then dimension) must match the decoder's read order,
			// which reads the dimension back with a 128-character limit.
			b.m_130064_(m.pos);
			b.m_130070_(m.dimension);
		}, b -> new Transfer(b.m_130135_(), b.m_130136_(128)),
				(m, s) -> {
					// The sender is read before queuing because the work runs later on the main
					// thread; the guard skips the work when there is no sending player.
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							TeleportLogic.execute(p, m.pos, m.dimension);
					});
					// Marking the packet handled here, outside the queued task, reports it
					// consumed even though the queued work has not run yet.
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(2, Beam.class, (m, b) -> {
			b.m_130064_(m.pos);
			b.writeBoolean(m.arrival);
			b.writeFloat(m.width);
			b.writeFloat(m.height);
		}, b -> new Beam(b.m_130135_(), b.readBoolean(), b.readFloat(), b.readFloat()),
				(m, s) -> {
					s.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
							() -> () -> AsgardBeamRenderer.start(m.pos, m.arrival, m.width, m.height)));
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		// The action code travels as one int and is passed unchanged to AsgardCommands.action.
		CHANNEL.registerMessage(3, Action.class, (m, b) -> b.m_130130_(m.action), b -> new Action(b.m_130242_()),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							AsgardCommands.action(p, m.action);
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		// Same layout as Transfer; only the handler differs, calling preview instead of execute.
		CHANNEL.registerMessage(7, Preview.class, (m, b) -> {
			b.m_130064_(m.pos);
			b.m_130070_(m.dimension);
		}, b -> new Preview(b.m_130135_(), b.m_130136_(128)),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							TeleportLogic.preview(p, m.pos, m.dimension);
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(8, PlayerListRequest.class, (m, b) -> {
		}, b -> new PlayerListRequest(), (m, s) -> {
			final ServerPlayer p = s.get().getSender();
			s.get().enqueueWork(() -> {
				if (p != null)
					sendPlayers(p);
			});
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(9, PlayerListReply.class, (m, b) -> {
			b.m_130130_(m.entries.size());
			for (String entry : m.entries) {
				b.m_130072_(entry, 128);
			}
		}, b -> {
			// The count read from the buffer is capped, so a sent count of 150 builds only 100
			// entries, each read with a 128-character limit.
			int n = Math.min(100, b.m_130242_());
			List<String> e = new ArrayList<>();
			for (int i = 0; i < n; i++)
				e.add(b.m_130136_(128));
			return new PlayerListReply(e);
		}, (m, s) -> {
			s.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientUI.receivePlayers(m.entries)));
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		// Both ids are written and read source first, so swapping either side would swap the two
		// arguments given to AsgardPlayerTransfer.transfer.
		CHANNEL.registerMessage(10, PlayerToPlayer.class, (m, b) -> {
			b.m_130077_(m.source);
			b.m_130077_(m.destination);
		}, b -> new PlayerToPlayer(b.m_130259_(), b.m_130259_()),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							AsgardPlayerTransfer.transfer(p, m.source, m.destination);
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(11, DimensionListRequest.class, (m, b) -> {
		}, b -> new DimensionListRequest(), (m, s) -> {
			final ServerPlayer p = s.get().getSender();
			s.get().enqueueWork(() -> {
				if (p != null)
					sendDimensions(p);
			});
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(12, DimensionListReply.class, (m, b) -> {
			b.m_130130_(m.dimensions.size());
			for (String dim : m.dimensions) {
				b.m_130072_(dim, 128);
			}
		}, b -> {
			// Capped at 128 entries, each read with the same 128-character limit the encoder
			// writes with.
			int n = Math.min(128, b.m_130242_());
			List<String> e = new ArrayList<>();
			for (int i = 0; i < n; i++)
				e.add(b.m_130136_(128));
			return new DimensionListReply(e);
		}, (m, s) -> {
			s.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientUI.receiveDimensions(m.dimensions)));
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(13, SelfTransfer.class, (m, b) -> {
			b.m_130064_(m.pos);
			b.m_130070_(m.dimension);
		}, b -> new SelfTransfer(b.m_130135_(), b.m_130136_(128)),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null) {
							// The sender is passed as both arguments to selectEntity before
							// execute, and both calls run in one queued task, so no other queued
							// work runs between them.
							TeleportLogic.selectEntity(p, p);
							TeleportLogic.execute(p, m.pos, m.dimension);
						}
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		// Scan messages carry explicit ids, so registering them after id 13 does not change their
		// discriminators.
		registerScans();
	}

	private static void registerScans() {
		CHANNEL.registerMessage(4, ScanRequest.class, (m, b) -> b.writeBoolean(m.gates), b -> new ScanRequest(b.readBoolean()),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							AsgardScan.scan(p, m.gates);
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(5, ScanResults.class, (m, b) -> {
			b.writeBoolean(m.gates);
			b.m_130130_(m.entries.size());
			for (String entry : m.entries)
				b.m_130072_(entry, 256);
		}, b -> {
			// gates is read first because the encoder writes it before the count.
			boolean gates = b.readBoolean();
			// Scan lists are capped harder: a sent count of 40 yields 32 entries, each read with
			// the 256-character limit the encoder also uses.
			int n = Math.min(32, b.m_130242_());
			List<String> e = new ArrayList<>();
			for (int i = 0; i < n; i++)
				e.add(b.m_130136_(256));
			return new ScanResults(gates, e);
		}, (m, s) -> {
			s.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientUI.receiveScan(m.gates, m.entries)));
			s.get().setPacketHandled(true);
		}, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(6, ScanPick.class, (m, b) -> {
			b.writeBoolean(m.gate);
			// The id is limited to 100 characters on both ends.
			b.m_130072_(m.id, 100);
		}, b -> new ScanPick(b.readBoolean(), b.m_130136_(100)),
				(m, s) -> {
					final ServerPlayer p = s.get().getSender();
					s.get().enqueueWork(() -> {
						if (p != null)
							AsgardScan.pick(p, m.gate, m.id);
					});
					s.get().setPacketHandled(true);
				}, Optional.of(NetworkDirection.PLAY_TO_SERVER));
	}

	/**
	 * Uses sendToServer, so it is only for the client side.
	 */
	public static void requestScan(boolean gates) {
		CHANNEL.sendToServer(new ScanRequest(gates));
	}

	public static void selectScanResult(boolean gate, String id) {
		CHANNEL.sendToServer(new ScanPick(gate, id));
	}

	/**
	 * Delivers the results to this one player only.
	 */
	public static void sendScan(ServerPlayer player, boolean gates, List<String> entries) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ScanResults(gates, entries));
	}

	public static class ScanRequest {
		public final boolean gates;

		public ScanRequest(boolean g) {
			this.gates = g;
		}
	}

	public static class ScanPick {
		public final boolean gate;
		public final String id;

		public ScanPick(boolean g, String i) {
			this.gate = g;
			this.id = i;
		}
	}

	/**
	 * entries holds the list as passed in; on receipt the decoder builds a fresh list.
	 */
	public static class ScanResults {
		public final boolean gates;
		public final List<String> entries;

		public ScanResults(boolean g, List<String> e) {
			this.gates = g;
			this.entries = e;
		}
	}

	public static class DimensionListRequest {
	}

	public static class DimensionListReply {
		public final List<String> dimensions;

		public DimensionListReply(List<String> d) {
			this.dimensions = d;
		}
	}

	public static void requestDimensions() {
		CHANNEL.sendToServer(new DimensionListRequest());
	}

	private static void sendDimensions(ServerPlayer operator) {
        List<String> dimensions = new ArrayList<>();
		// Collects the string form of each level key, then sorts them so the client gets a stable
		// order; minecraft:the_nether, minecraft:overworld and minecraft:the_end come out as
		// overworld, the_end, the_nether.
		for (ResourceKey<Level> dimension : operator.m_20194_().m_129784_()) {
			dimensions.add(dimension.m_135782_().toString());
		}
		Collections.sort(dimensions);
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> operator), new DimensionListReply(dimensions));
	}

	public static class PlayerListRequest {
	}

	public static class PlayerListReply {
		public final List<String> entries;

		public PlayerListReply(List<String> e) {
			this.entries = e;
		}
	}

	public static class PlayerToPlayer {
		/**
		 * Written and read in declaration order, source before destination.
		 */
		public final UUID source, destination;

		public PlayerToPlayer(UUID s, UUID d) {
			this.source = s;
			this.destination = d;
		}
	}

	public static void requestPlayers() {
		CHANNEL.sendToServer(new PlayerListRequest());
	}

	public static void transferPlayerToPlayer(UUID source, UUID dest) {
		CHANNEL.sendToServer(new PlayerToPlayer(source, dest));
	}

	private static void sendPlayers(ServerPlayer operator) {
        List<String> entries = new ArrayList<>();
		// Each entry is the uuid, then "|", the name, " | " and the dimension id, as in
		// "<uuid>|<name> | minecraft:overworld"; the first separator has no spaces and the second
		// does, so a parser must allow for both. The list is not capped here, while the decoder
		// keeps at most 100 entries.
		for (ServerPlayer player : operator.m_20194_().m_6846_().m_11314_()) {
			entries.add(player.m_20148_() + "|" + player.m_36316_().getName() + " | "
					+ player.m_284548_().m_46472_().m_135782_());
		}
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> operator), new PlayerListReply(entries));
	}

	public static void action(int action) {
		CHANNEL.sendToServer(new Action(action));
	}

	public static class Action {
		public final int action;

		public Action(int a) {
			this.action = a;
		}
	}

	public static void sendBeam(ServerLevel level, BlockPos pos, boolean arrival, float width, float height) {
		// Only players of this level are checked; the distance is taken to the block's centre,
		// hence the 0.5 on each axis, and compared squared against 9216 (96 × 96).
		for (ServerPlayer player : level.m_6907_()) {
			// only players within 96 blocks of the beam
			if (player.m_20275_(pos.m_123341_() + 0.5d, pos.m_123342_() + 0.5d, pos.m_123343_() + 0.5d) < 96d * 96d) {
				// Each nearby player gets a separate packet with the same data.
				CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Beam(pos, arrival, width, height));
			}
		}
	}

	/**
	 * Server-side trigger for the client screen; Open carries no payload, so encode and decode do
	 * nothing.
	 */
	public static void open(ServerPlayer player) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Open());
	}

	public static class Open {
	}

	public static void preview(BlockPos pos, String dimension) {
		CHANNEL.sendToServer(new Preview(pos, dimension));
	}

	public static class Preview {
		public final BlockPos pos;
		public final String dimension;

		public Preview(BlockPos p, String d) {
			this.pos = p;
			this.dimension = d;
		}
	}

	public static class Transfer {
		public final BlockPos pos;
		public final String dimension;

		public Transfer(BlockPos p, String d) {
			this.pos = p;
			this.dimension = d;
		}
	}

	public static void transfer(BlockPos pos, String dimension) {
		CHANNEL.sendToServer(new Transfer(pos, dimension));
	}

	/**
	 * Same fields and layout as Transfer; only the server handler differs, selecting the sender
	 * first.
	 */
	public static class SelfTransfer {
		public final BlockPos pos;
		public final String dimension;

		public SelfTransfer(BlockPos p, String d) {
			this.pos = p;
			this.dimension = d;
		}
	}

	public static void transferSelf(BlockPos pos, String dimension) {
		CHANNEL.sendToServer(new SelfTransfer(pos, dimension));
	}

	/**
	 * Encoded in field order after the position: the arrival flag, then width and height as
	 * floats.
	 */
	public static class Beam {
		public final BlockPos pos;
		public final boolean arrival;
		public final float width, height;

		public Beam(BlockPos p, boolean a, float w, float h) {
			this.pos = p;
			this.arrival = a;
			this.width = w;
			this.height = h;
		}
	}
}
