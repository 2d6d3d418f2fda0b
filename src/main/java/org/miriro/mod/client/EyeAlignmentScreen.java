/*
 * Renders a client-side settings panel for adjusting eye offset and eye size, toggling local
 * camera behaviour, and sending world and spawn commands to the server. Init lays out every button
 * relative to a shared centre point and sends state requests to the server. Tick later relabels
 * buttons from client-side state mirrors as the server's replies arrive. Eye edits are written to
 * client config first and then pushed to the server as one appearance packet. The destructive
 * reset actions go through ConfirmScreen dialogs, and cancelling any dialog reopens this same
 * screen instance.
 */
package org.miriro.mod.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.miriro.mod.ClientShinobiData;
import org.miriro.mod.ModClientConfig;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundEyeAppearancePacket;
import org.miriro.mod.ServerboundOverworldSpawnSettingsPacket;
import org.miriro.mod.ServerboundRequestVillageManagementPacket;
import org.miriro.mod.ServerboundResetNarutoNpcsPacket;
import org.miriro.mod.ServerboundResetShinobiWorldPacket;
import org.miriro.mod.ServerboundToggleHostileNinjaSpawnsPacket;
import org.miriro.mod.ServerboundToggleShinobiWorldPacket;
import org.miriro.mod.ServerboundUnlimitedBijuuPacket;
import org.miriro.mod.ShinobiDimensions;

public class EyeAlignmentScreen extends Screen {
    /**
     * Each arrow click moves the offset by this many units before clamping.
     */
    private static final int STEP = 1;

    /**
     * Button fields whose labels or active flags change after init. Labels are rebuilt either
     * right after a local toggle or every tick from server-fed data.
     */
    private Button wallCameraButton;
    private Button hostileNinjaButton;
    private Button shinobiWorldButton;
    private Button resetShinobiWorldButton;
    private Button resetNarutoNpcsButton;
    private Button unlimitedBijuuButton;
    private Button overworldVillageShinobiButton;
    private Button overworldHostileButton;
    private Button shinobiWorldShinobiButton;
    private Button shinobiWorldHostileButton;

    public EyeAlignmentScreen() {
        super(ModText.text("screen.eye_alignment.title"));
    }

    @Override
    protected void m_7856_() {
        // The vertical anchor is the screen middle, but never lower than height minus 272, so the
        // lowest row (Done, at centerY + 248, 20 tall) ends 4 pixels above the bottom. For
        // example, a height of 480 gives min(240, 208) = 208, and a height of 600 gives min(300,
        // 328) = 300.
        int centerX = this.f_96543_ / 2;
        int centerY = Math.min(this.f_96544_ / 2, this.f_96544_ - 272);

        // Sent with false when the screen opens, while the toggle handler sends true. The label
        // then reads ClientBijuuData, which tick re-reads.
        ModNetworking.CHANNEL.sendToServer(new ServerboundUnlimitedBijuuPacket(false));

        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> ModNetworking.CHANNEL.sendToServer(new ServerboundRequestVillageManagementPacket()))
                .m_252987_(centerX + 90, centerY - 88, 24, 20)
                .m_253136_());

        // Asks the server for the current spawn settings so the four spawn buttons, relabelled
        // each tick, can show real values.
        ModNetworking.CHANNEL.sendToServer(new ServerboundOverworldSpawnSettingsPacket(ServerboundOverworldSpawnSettingsPacket.Action.REQUEST));

        // The four arrow buttons form a cross around Reset. Each click changes the config
        // immediately and resyncs, without waiting for Done.
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.up"), button -> move(0, -STEP))
                .m_252987_(centerX - 35, centerY - 55, 70, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.left"), button -> move(-STEP, 0))
                .m_252987_(centerX - 108, centerY - 28, 70, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.reset"), button -> reset())
                .m_252987_(centerX - 35, centerY - 28, 70, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.right"), button -> move(STEP, 0))
                .m_252987_(centerX + 38, centerY - 28, 70, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.down"), button -> move(0, STEP))
                .m_252987_(centerX - 35, centerY - 1, 70, 20)
                .m_253136_());

        // Size steps are bounded by resize to the range -6..24.
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> resize(-1))
                .m_252987_(centerX - 108, centerY + 29, 70, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> resize(1))
                .m_252987_(centerX + 38, centerY + 29, 70, 20)
                .m_253136_());

        // Keeps the returned widget so toggleWallCamera can relabel it. This setting is only local
        // config, so tick does not refresh it.
        this.wallCameraButton = this.m_142416_(Button.m_253074_(wallCameraLabel(), button -> toggleWallCamera())
                .m_252987_(centerX - 75, centerY + 56, 150, 20)
                .m_253136_());
        this.hostileNinjaButton = this.m_142416_(Button.m_253074_(hostileNinjaLabel(), button -> toggleHostileNinjas())
                .m_252987_(centerX - 75, centerY + 80, 150, 20)
                .m_253136_());
        // Only players with permission level 2 or higher get an active button. Tick recomputes
        // this so a change in permission takes effect while the screen is open.
        this.hostileNinjaButton.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        this.shinobiWorldButton = this.m_142416_(Button.m_253074_(shinobiWorldLabel(), button -> toggleShinobiWorld())
                .m_252987_(centerX - 75, centerY + 104, 150, 20)
                .m_253136_());
        this.resetShinobiWorldButton = this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.reset_shinobi_world"), button -> firstResetConfirmation())
                .m_252987_(centerX - 75, centerY + 128, 150, 20)
                .m_253136_());
        this.resetShinobiWorldButton.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        this.resetNarutoNpcsButton = this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.reset_npcs"), button -> resetNpcConfirmation())
                .m_252987_(centerX - 75, centerY + 152, 150, 20)
                .m_253136_());
        this.resetNarutoNpcsButton.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        this.unlimitedBijuuButton = this.m_142416_(Button.m_253074_(unlimitedBijuuLabel(), button -> toggleUnlimitedBijuu())
                .m_252987_(centerX - 75, centerY + 176, 150, 20)
                .m_253136_());
        this.unlimitedBijuuButton.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        // The spawn toggles sit in two columns 230 wide, at centerX - 236 and centerX + 6, with a
        // 12 pixel gap around the centre.
        this.overworldVillageShinobiButton = this.m_142416_(Button.m_253074_(overworldVillageShinobiLabel(), button -> toggleSpawnSetting(ServerboundOverworldSpawnSettingsPacket.Action.TOGGLE_OVERWORLD_VILLAGE))
                .m_252987_(centerX - 236, centerY + 200, 230, 20)
                .m_253136_());
        this.shinobiWorldHostileButton = this.m_142416_(Button.m_253074_(shinobiWorldHostileLabel(), button -> toggleSpawnSetting(ServerboundOverworldSpawnSettingsPacket.Action.TOGGLE_SHINOBI_WORLD_HOSTILE))
                .m_252987_(centerX + 6, centerY + 200, 230, 20)
                .m_253136_());
        this.overworldHostileButton = this.m_142416_(Button.m_253074_(overworldHostileLabel(), button -> toggleSpawnSetting(ServerboundOverworldSpawnSettingsPacket.Action.TOGGLE_OVERWORLD_HOSTILE))
                .m_252987_(centerX - 236, centerY + 224, 230, 20)
                .m_253136_());
        this.shinobiWorldShinobiButton = this.m_142416_(Button.m_253074_(shinobiWorldShinobiLabel(), button -> toggleSpawnSetting(ServerboundOverworldSpawnSettingsPacket.Action.TOGGLE_SHINOBI_WORLD_ALL))
                .m_252987_(centerX + 6, centerY + 224, 230, 20)
                .m_253136_());
        // One permission result gates all four spawn toggles. Their handler re-checks it before
        // sending.
        boolean adminSpawnSettings = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        this.overworldVillageShinobiButton.f_93623_ = adminSpawnSettings;
        this.overworldHostileButton.f_93623_ = adminSpawnSettings;
        this.shinobiWorldShinobiButton.f_93623_ = adminSpawnSettings;
        this.shinobiWorldHostileButton.f_93623_ = adminSpawnSettings;

        // Done only closes the screen. Eye edits were already saved and synced on each click.
        this.m_142416_(Button.m_253074_(ModText.text("screen.eye_alignment.done"), button -> m_7379_())
                .m_252987_(centerX - 50, centerY + 248, 100, 20)
                .m_253136_());
    }

    /**
     * Each axis is clamped on its own to -24..24. For example, an X of 24 plus 1 stays 24, while Y
     * still moves.
     */
    private static void move(int x, int y) {
        ModClientConfig.EYE_OFFSET_X.set(clamp(ModClientConfig.EYE_OFFSET_X.get() + x));
        ModClientConfig.EYE_OFFSET_Y.set(clamp(ModClientConfig.EYE_OFFSET_Y.get() + y));
        syncAppearance();
    }

    /**
     * Zeroes both offsets and the size steps together, then sends one packet with all three
     * values.
     */
    private static void reset() {
        ModClientConfig.EYE_OFFSET_X.set(0);
        ModClientConfig.EYE_OFFSET_Y.set(0);
        ModClientConfig.EYE_SIZE_STEPS.set(0);
        syncAppearance();
    }

    private static void resize(int steps) {
        int value = ModClientConfig.EYE_SIZE_STEPS.get() + steps;
        // A value of 24 steps shown as 24 × 0.25 gives "+6.00"; -6 gives "-1.50".
        ModClientConfig.EYE_SIZE_STEPS.set(Math.max(-6, Math.min(24, value)));
        syncAppearance();
    }

    /**
     * Always sends the full triple of X, Y and size read back from config, so the server never
     * gets a partial update.
     */
    private static void syncAppearance() {
        ModNetworking.CHANNEL.sendToServer(new ServerboundEyeAppearancePacket(
                ModClientConfig.EYE_OFFSET_X.get(),
                ModClientConfig.EYE_OFFSET_Y.get(),
                ModClientConfig.EYE_SIZE_STEPS.get()));
    }

    /**
     * Flips the local config value and relabels at once, since no server round trip is involved.
     */
    private void toggleWallCamera() {
        ModClientConfig.WALL_CAMERA_ROTATION.set(!ModClientConfig.WALL_CAMERA_ROTATION.get());
        this.wallCameraButton.m_93666_(wallCameraLabel());
    }

    private static Component wallCameraLabel() {
        Component state = ModClientConfig.WALL_CAMERA_ROTATION.get()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.wall_camera", state);
    }

    /**
     * Sends only the request. The label follows ClientShinobiData when tick next reads it.
     */
    private void toggleHostileNinjas() {
        ModNetworking.CHANNEL.sendToServer(new ServerboundToggleHostileNinjaSpawnsPacket());
    }

    private static Component hostileNinjaLabel() {
        Component state = ClientShinobiData.hostileNinjaSpawnsEnabled()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.shinobi_world_natural_mobs", state);
    }

    /**
     * Closes the screen straight after sending, so no stale label for the current dimension stays
     * visible.
     */
    private void toggleShinobiWorld() {
        ModNetworking.CHANNEL.sendToServer(new ServerboundToggleShinobiWorldPacket());
        this.m_7379_();
    }

    private void toggleUnlimitedBijuu() {
        // Repeats the permission check the button state already applies, so a stale active flag
        // cannot send the packet.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) {
            return;
        }
        ModNetworking.CHANNEL.sendToServer(new ServerboundUnlimitedBijuuPacket(true));
    }

    private static Component unlimitedBijuuLabel() {
        Component state = ClientBijuuData.unlimited()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.unlimited_bijuu", state);
    }

    /**
     * One handler serves all four spawn buttons, so which setting changes depends only on the
     * action passed in.
     */
    private void toggleSpawnSetting(ServerboundOverworldSpawnSettingsPacket.Action action) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) {
            return;
        }
        ModNetworking.CHANNEL.sendToServer(new ServerboundOverworldSpawnSettingsPacket(action));
    }

    private static Component overworldVillageShinobiLabel() {
        Component state = ClientOverworldSpawnSettings.overworldShinobiSpawns()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.overworld_village_spawns", state);
    }

    private static Component overworldHostileLabel() {
        Component state = ClientOverworldSpawnSettings.overworldHostileShinobiSpawns()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.overworld_hostile_spawns", state);
    }

    private static Component shinobiWorldShinobiLabel() {
        Component state = ClientOverworldSpawnSettings.shinobiWorldShinobiSpawns()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.shinobi_world_all_spawns", state);
    }

    private static Component shinobiWorldHostileLabel() {
        Component state = ClientOverworldSpawnSettings.shinobiWorldHostileShinobiSpawns()
                ? Component.m_237115_("options.on")
                : Component.m_237115_("options.off");
        return ModText.text("screen.eye_alignment.shinobi_world_hostile_spawns", state);
    }

    /**
     * The label depends on whether the client's current level is the shinobi dimension. With no
     * level loaded, it falls back to the enter label.
     */
    private Component shinobiWorldLabel() {
        if (this.f_96541_ != null
                && this.f_96541_.f_91073_ != null
                && this.f_96541_.f_91073_.m_46472_().equals(ShinobiDimensions.SHINOBI_WORLD)) {
            return ModText.text("screen.eye_alignment.return_overworld");
        }
        return ModText.text("screen.eye_alignment.enter_shinobi_world");
    }

    /**
     * The first of two confirmations before a world reset. Saying yes here only opens the second
     * dialog.
     */
    private void firstResetConfirmation() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) {
            return;
        }
        this.f_96541_.m_91152_(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        secondResetConfirmation();
                    } else {
                        // Reopens this same instance, so its fields and layout are reused and not
                        // rebuilt from new.
                        this.f_96541_.m_91152_(this);
                    }
                },
                ModText.text("screen.reset_shinobi_world.confirm_title"),
                ModText.text("screen.reset_shinobi_world.confirm_message"),
                ModText.text("screen.common.yes"),
                ModText.text("screen.common.no")));
    }

    /**
     * Runs only from the first dialog's yes branch, which had already passed the permission check.
     */
    private void secondResetConfirmation() {
        if (this.f_96541_ == null) {
            return;
        }
        this.f_96541_.m_91152_(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        // Sends the reset and then clears the screen, so the player does not land
                        // back on this panel after a world reset.
                        ModNetworking.CHANNEL.sendToServer(new ServerboundResetShinobiWorldPacket());
                        this.f_96541_.m_91152_(null);
                    } else {
                        this.f_96541_.m_91152_(this);
                    }
                },
                ModText.text("screen.reset_shinobi_world.last_chance_title"),
                ModText.text("screen.reset_shinobi_world.last_chance_message"),
                ModText.text("screen.common.yes"),
                ModText.text("screen.common.no")));
    }

    /**
     * A single confirmation guards the NPC reset, unlike the two-step world reset.
     */
    private void resetNpcConfirmation() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_20310_(2)) {
            return;
        }
        this.f_96541_.m_91152_(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        ModNetworking.CHANNEL.sendToServer(new ServerboundResetNarutoNpcsPacket());
                        this.f_96541_.m_91152_(null);
                    } else {
                        this.f_96541_.m_91152_(this);
                    }
                },
                ModText.text("screen.reset_npcs.confirm_title"),
                ModText.text("screen.reset_npcs.confirm_message"),
                ModText.text("screen.common.yes"),
                ModText.text("screen.common.no")));
    }

    /**
     * Runs every client tick to pull fresh labels from the client-side mirrors. The null checks
     * cover a tick arriving before init has made the buttons.
     */
    @Override
    public void m_86600_() {
        if (this.hostileNinjaButton != null) {
            this.hostileNinjaButton.m_93666_(hostileNinjaLabel());
            this.hostileNinjaButton.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        }
        if (this.shinobiWorldButton != null) {
            this.shinobiWorldButton.m_93666_(shinobiWorldLabel());
        }
        if (this.unlimitedBijuuButton != null) {
            this.unlimitedBijuuButton.m_93666_(unlimitedBijuuLabel());
        }
        // Computed once and shared by the four spawn buttons. Tick does not re-gate the reset
        // buttons, so their active flags stay as set in init.
        boolean adminSpawnSettings = this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);
        if (this.overworldVillageShinobiButton != null) {
            this.overworldVillageShinobiButton.m_93666_(overworldVillageShinobiLabel());
            this.overworldVillageShinobiButton.f_93623_ = adminSpawnSettings;
        }
        if (this.overworldHostileButton != null) {
            this.overworldHostileButton.m_93666_(overworldHostileLabel());
            this.overworldHostileButton.f_93623_ = adminSpawnSettings;
        }
        if (this.shinobiWorldShinobiButton != null) {
            this.shinobiWorldShinobiButton.m_93666_(shinobiWorldShinobiLabel());
            this.shinobiWorldShinobiButton.f_93623_ = adminSpawnSettings;
        }
        if (this.shinobiWorldHostileButton != null) {
            this.shinobiWorldHostileButton.m_93666_(shinobiWorldHostileLabel());
            this.shinobiWorldHostileButton.f_93623_ = adminSpawnSettings;
        }
    }

    /**
     * Limits each eye offset axis to -24..24.
     */
    private static int clamp(int value) {
        return Math.max(-24, Math.min(24, value));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Uses the same anchor formula as init so the text lines up with the buttons. The offsets
        // line sits at +19 and the size line at +35, between the button rows.
        int centerY = Math.min(this.f_96544_ / 2, this.f_96544_ - 272);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, centerY - 88, 0xFFFFFF);
        graphics.m_280653_(
                this.f_96547_,
                ModText.text(
                        "screen.eye_alignment.offsets",
                        ModClientConfig.EYE_OFFSET_X.get(),
                        ModClientConfig.EYE_OFFSET_Y.get()),
                this.f_96543_ / 2,
                centerY + 19,
                0x7FDBFF);
        // Each size step counts as 0.25. The value is formatted with Locale.ROOT and an explicit
        // sign, so 3 steps prints as "+0.75" and the decimal separator never changes with the
        // locale.
        float sizeAdjustment = ModClientConfig.EYE_SIZE_STEPS.get() * 0.25F;
        graphics.m_280653_(
                this.f_96547_,
                ModText.text(
                        "screen.eye_alignment.eye_size",
                        String.format(Locale.ROOT, "%+.2f", sizeAdjustment)),
                this.f_96543_ / 2,
                centerY + 35,
                0x7FDBFF);
    }

    /**
     * Returning false keeps the game running while this screen is open, so live server updates
     * keep reaching the labels.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
