/*
 * Moves a player between their current level and the kamui dimension. It stores two points in the
 * player's persistent tag: a return point outside the dimension and the last position inside it,
 * so each trip resumes where the previous one ended. toggle picks the direction from the player's
 * current level. Entering records the source point first and then reads the stored inside
 * position. Returning records the inside position first and then resolves the stored source
 * dimension. Both directions finish in teleport.
 */
package org.miriro.mod;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KamuiDimensions {
	public static final ResourceKey<Level> KAMUI_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
			new ResourceLocation("naruto_shinobi_nations", "kamui_dimension"));

	/**
	 * Persistent-tag keys: RETURN_* hold the point outside the dimension and KAMUI_* hold the last
	 * point inside it, each as doubles for position and floats for facing.
	 */
	private static final String RETURN_DIMENSION = "MiriRoKamuiReturnDimension";
	private static final String RETURN_X = "MiriRoKamuiReturnX";
	private static final String RETURN_Y = "MiriRoKamuiReturnY";
	private static final String RETURN_Z = "MiriRoKamuiReturnZ";
	private static final String RETURN_YAW = "MiriRoKamuiReturnYaw";
	private static final String RETURN_PITCH = "MiriRoKamuiReturnPitch";
	private static final String KAMUI_X = "MiriRoKamuiX";
	private static final String KAMUI_Y = "MiriRoKamuiY";
	private static final String KAMUI_Z = "MiriRoKamuiZ";
	private static final String KAMUI_YAW = "MiriRoKamuiYaw";
	private static final String KAMUI_PITCH = "MiriRoKamuiPitch";
	/**
	 * Entry point used when no KAMUI_* coordinate is stored; x and z of 7.5 floor to block 7,
	 * which lies in chunk 0.
	 */
	private static final double SPAWN_X = 7.5;
	private static final double SPAWN_Y = 9.0;
	private static final double SPAWN_Z = 7.5;

	private KamuiDimensions() {
	}

	public static boolean isKamuiDimension(Level level) {
		return level.m_46472_().equals(KAMUI_DIMENSION);
	}

	/**
	 * Returns false, changing nothing, when the player has no server or the kamui level is not
	 * available.
	 */
	public static boolean toggle(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null)
			return false;
		if (isKamuiDimension(player.m_9236_()))
			return returnToSource(player, server);

		ServerLevel kamui = server.m_129880_(KAMUI_DIMENSION);
		if (kamui == null) {
			player.m_5661_(ModText.text("message.kamui_unavailable"), true);
			return false;
		}
		// The source must be recorded before enterKamui moves the player, or the stored return
		// point would be inside the dimension.
		rememberSourcePosition(player);
		enterKamui(player, kamui);
		player.m_5661_(ModText.text("message.entered_kamui_dimension"), true);
		return true;
	}

	public static void rememberSourcePosition(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.m_128359_(RETURN_DIMENSION, player.m_9236_().m_46472_().m_135782_().toString());
		data.m_128347_(RETURN_X, player.m_20185_());
		data.m_128347_(RETURN_Y, player.m_20186_());
		data.m_128347_(RETURN_Z, player.m_20189_());
		data.m_128350_(RETURN_YAW, player.m_146908_());
		data.m_128350_(RETURN_PITCH, player.m_146909_());
	}

	private static void rememberKamuiPosition(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		data.m_128347_(KAMUI_X, player.m_20185_());
		data.m_128347_(KAMUI_Y, player.m_20186_());
		data.m_128347_(KAMUI_Z, player.m_20189_());
		data.m_128350_(KAMUI_YAW, player.m_146908_());
		data.m_128350_(KAMUI_PITCH, player.m_146909_());
	}

	private static void enterKamui(ServerPlayer player, ServerLevel kamui) {
		CompoundTag data = player.getPersistentData();
		// Each coordinate falls back to its spawn value on its own, and yaw and pitch fall back to
		// the player's current facing.
		double x = data.m_128441_(KAMUI_X) ? data.m_128459_(KAMUI_X) : SPAWN_X;
		double y = data.m_128441_(KAMUI_Y) ? data.m_128459_(KAMUI_Y) : SPAWN_Y;
		double z = data.m_128441_(KAMUI_Z) ? data.m_128459_(KAMUI_Z) : SPAWN_Z;
		float yaw = data.m_128441_(KAMUI_YAW) ? data.m_128457_(KAMUI_YAW) : player.m_146908_();
		float pitch = data.m_128441_(KAMUI_PITCH) ? data.m_128457_(KAMUI_PITCH) : player.m_146909_();
		// Load the target chunk before teleporting into it
		kamui.m_6325_((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
		teleport(player, kamui, x, y, z, yaw, pitch);
	}

	/**
	 * Always returns true. When called from outside the dimension it skips recording an inside
	 * position and still teleports to the stored return point.
	 */
	public static boolean returnToSource(ServerPlayer player, MinecraftServer server) {
		if (isKamuiDimension(player.m_9236_()))
			rememberKamuiPosition(player);
		CompoundTag data = player.getPersistentData();

		ServerLevel destination = resolveReturnLevel(server, data.m_128461_(RETURN_DIMENSION));
		// An unresolvable id or a return point inside the dimension itself falls back to the level
		// from m_129783_, so a return never lands back in kamui.
		if (destination == null || destination.m_46472_().equals(KAMUI_DIMENSION))
			destination = server.m_129783_();

		// Without stored values, the destination block from m_220360_ is centred and raised: block
		// (10, 64, -3) gives (10.5, 65.0, -2.5), with that level's m_220361_ yaw and pitch 0.
		double x = data.m_128441_(RETURN_X) ? data.m_128459_(RETURN_X) : destination.m_220360_().m_123341_() + 0.5;
		double y = data.m_128441_(RETURN_Y) ? data.m_128459_(RETURN_Y) : destination.m_220360_().m_123342_() + 1.0;
		double z = data.m_128441_(RETURN_Z) ? data.m_128459_(RETURN_Z) : destination.m_220360_().m_123343_() + 0.5;
		float yaw = data.m_128441_(RETURN_YAW) ? data.m_128457_(RETURN_YAW) : destination.m_220361_();
		float pitch = data.m_128441_(RETURN_PITCH) ? data.m_128457_(RETURN_PITCH) : 0.0F;

		teleport(player, destination, x, y, z, yaw, pitch);
		player.m_5661_(ModText.text("message.left_kamui_dimension"), true);
		return true;
	}

	/**
	 * Returns null when the id does not parse or the server has no level under the resulting key.
	 */
	private static ServerLevel resolveReturnLevel(MinecraftServer server, String dimensionId) {
		ResourceLocation location = ResourceLocation.m_135820_(dimensionId);
		if (location == null)
			return null;
		ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, location);
		return server.m_129880_(key);
	}

	private static void teleport(ServerPlayer player, ServerLevel destination, double x, double y, double z, float yaw,
			float pitch) {
		// Each arrival clears velocity and the fall-distance field after the move, then plays the
		// sound at the destination coordinates.
		player.m_8127_();
		player.m_8999_(destination, x, y, z, yaw, pitch);
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0.0F;
		player.m_20095_();
		destination.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.72F);
	}
}
