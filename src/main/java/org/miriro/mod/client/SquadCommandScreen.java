/*
 * Client-side squad command panel. A server packet opens or refreshes it. The left column shows
 * per-rank counts with +/- buttons and a scrollable, toggleable member roster, and the right side
 * is a pannable, zoomable map on which chunks are selected. State is the current packet plus the
 * local member and chunk selections; each refresh replaces the packet, but the selections carry
 * over. Rank and order buttons only send packets and change no local state, so shown counts move
 * only when the next packet reaches receive. All map drawing and hit testing goes through the
 * paired screen/world conversion methods, which depend on the layout fields set in m_7856_.
 */
package org.miriro.mod.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

import org.miriro.mod.ClientShinobiData;
import org.miriro.mod.ClientboundSquadDataPacket;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.NarutoNpcEntity;
import org.miriro.mod.NinjaRank;
import org.miriro.mod.ServerboundAdjustSquadPacket;
import org.miriro.mod.ServerboundRequestAffiliationRosterPacket;
import org.miriro.mod.ServerboundSquadOrderPacket;
import org.miriro.mod.ShinobiMapZones;
import org.miriro.mod.ShinobiVillage;
import org.miriro.mod.SquadManager;
import org.miriro.mod.VillageAffiliation;

public final class SquadCommandScreen extends Screen {
    /**
     * Row order of the rank panel. addRankControls and renderRankRows both place entry i at y + i
     * * 25, so buttons and drawn rows line up only while both iterate this same list.
     */
    private static final List<NinjaRank> COMMANDABLE_RANKS = List.of(
            NinjaRank.GENIN,
            NinjaRank.CHUNIN,
            NinjaRank.JONIN,
            NinjaRank.ANBU,
            NinjaRank.HALF_KAGE
    );

    /**
     * Atlas image stretched over the fixed world box below. That box is 4096 by 3072 blocks, the
     * same 4:3 ratio as the 1024×768 texture, so each texel covers 4×4 blocks.
     */
    private static final ResourceLocation MAP_TEXTURE = new ResourceLocation(
            "naruto_shinobi_nations",
            "textures/gui/shinobi_world_map.png"
    );

    private static final int WORLD_MIN_X = -1536;
    private static final int WORLD_MAX_X = 2560;
    private static final int WORLD_MIN_Z = -3072;
    private static final int WORLD_MAX_Z = 0;
    private static final int MAP_TEXTURE_WIDTH = 1024;
    private static final int MAP_TEXTURE_HEIGHT = 768;

    /**
     * Latest packet from the server, replaced wholesale by update. Every rank count, limit and
     * roster row is read from it.
     */
    private ClientboundSquadDataPacket data;
    /**
     * IDs of roster members the next order will address; starts as the whole roster and is
     * reconciled against each new packet in update.
     */
    private final Set<UUID> selectedMembers = new HashSet<>();
    /**
     * Packed chunk keys chosen on the map. Insertion order matters: the constructor centres the
     * map on the first entry, and sendOrder passes the chunks on in this order.
     */
    private final Set<Long> selectedChunks = new LinkedHashSet<>();
    /**
     * Index of the first roster row shown; bounded again each time addRosterButtons lays out the
     * list.
     */
    private int rosterScroll;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int mapX;
    private int mapY;
    private int mapWidth;
    private int mapHeight;

    /**
     * View state: the world point at the map's centre and how many blocks wide the map shows. The
     * height follows from the map's aspect ratio, and the initial 4096 equals the atlas width.
     */
    private double mapCenterX;
    private double mapCenterZ;
    private double visibleWorldWidth = 4096.0D;
    /**
     * draggingMap and mapDragMoved together tell a left click from a left drag; the release
     * handler selects a chunk only if no movement was seen.
     */
    private boolean draggingMap;
    private boolean mapDragMoved;
    private double lastDragX;
    private double lastDragY;
    /**
     * Rectangle corners are kept in world coordinates rather than pixels, so the box stays on the
     * same blocks if the view zooms while it is being drawn.
     */
    private boolean rectangleSelecting;
    private double rectangleStartWorldX;
    private double rectangleStartWorldZ;
    private double rectangleEndWorldX;
    private double rectangleEndWorldZ;

    private SquadCommandScreen(ClientboundSquadDataPacket data) {
        super(ModText.text("screen.squad.title"));
        this.data = data;
        this.selectedChunks.addAll(data.selectedChunks());
        // An empty selection from the server is replaced by the key for chunk coordinates 0,0 so
        // there is always a first entry to centre on; that chunk is then part of the selection
        // sent with orders.
        if (this.selectedChunks.isEmpty()) {
            this.selectedChunks.add(ChunkPos.m_45589_(0, 0));
        }

        // The map opens centred on the position m_151390_ and m_151393_ give for the first
        // selected chunk.
        ChunkPos initial = new ChunkPos(selectedChunks.iterator().next());
        this.mapCenterX = initial.m_151390_();
        this.mapCenterZ = initial.m_151393_();
        // Every roster member starts out selected.
        data.members().forEach(member -> selectedMembers.add(member.id()));
    }

    /**
     * Entry point for each squad data packet. An open squad screen is refreshed in place, keeping
     * its view and selections. Otherwise a new screen opens only when the packet's openScreen flag
     * is set, and packets without it are dropped. ClientSurfaceMapData is prepared before the
     * screen is built.
     */
    public static void receive(ClientboundSquadDataPacket data) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof SquadCommandScreen screen) {
            screen.update(data);
        } else if (data.openScreen()) {
            ClientSurfaceMapData.prepareForOpen();
            minecraft.m_91152_(new SquadCommandScreen(data));
        }
    }

    /**
     * Merges a new roster into the selection. Members not in the previous packet are added as
     * selected, members missing from the new packet are removed, and members the player deselected
     * stay deselected. Example: old roster A,B with only A selected and new roster B,C gives a
     * selection of just C.
     */
    private void update(ClientboundSquadDataPacket updated) {
        // The old IDs must be captured before data is replaced, or every member would look already
        // known and no newcomer would be selected.
        Set<UUID> oldRoster = new HashSet<>();
        this.data.members().forEach(member -> oldRoster.add(member.id()));
        this.data = updated;
        for (ClientboundSquadDataPacket.Member member : updated.members()) {
            if (!oldRoster.contains(member.id())) {
                selectedMembers.add(member.id());
            }
        }
        selectedMembers.retainAll(updated.members().stream().map(ClientboundSquadDataPacket.Member::id).toList());
        this.m_232761_();
    }

    /**
     * Lays out the panel and places all buttons. Example for a 1280×720 screen: the panel is
     * 1180×650 at (50,35) and the side column 340 wide, leaving 806×518 for the map. The map is
     * fitted to the texture's 4:3 ratio as 690×517 and centred in that space, ending at (466,87).
     */
    @Override
    protected void m_7856_() {
        this.panelWidth = Math.min(1180, this.f_96543_ - 30);
        this.panelHeight = Math.min(650, this.f_96544_ - 30);
        this.left = (this.f_96543_ - this.panelWidth) / 2;
        this.top = (this.f_96544_ - this.panelHeight) / 2;

        int sideWidth = Math.min(340, this.panelWidth * 36 / 100);
        this.mapX = this.left + sideWidth + 18;
        this.mapY = this.top + 52;
        int availableMapWidth = this.panelWidth - sideWidth - 34;
        int availableMapHeight = this.panelHeight - 132;
        // The width is limited both by the free width and by the width the free height allows at
        // 1024:768. The height is then derived back from that width, so the map keeps the atlas
        // ratio.
        this.mapWidth = Math.min(availableMapWidth, availableMapHeight * MAP_TEXTURE_WIDTH / MAP_TEXTURE_HEIGHT);
        this.mapHeight = Math.min(availableMapHeight, this.mapWidth * MAP_TEXTURE_HEIGHT / MAP_TEXTURE_WIDTH);
        this.mapX += Math.max(0, (availableMapWidth - this.mapWidth) / 2);
        this.mapY += Math.max(0, (availableMapHeight - this.mapHeight) / 2);

        // Rank rows use the same x, y and width that m_88315_ passes to renderRankRows, so the
        // buttons sit on the drawn rows.
        this.addRankControls(this.left + 18, this.top + 52, sideWidth - 34);
        this.addRosterButtons(this.left + 18, this.top + 194, sideWidth - 34, this.panelHeight - 270);
        this.addOrderButtons(this.left + 14, this.top + this.panelHeight - 52, this.panelWidth - 28);

        // The ">" button in the top right corner exists only when the packet allows managing the
        // affiliation; it asks the server for the affiliation roster.
        if (this.data.canManageAffiliation()) {
            this.m_142416_(Button.m_253074_(
                            Component.m_237113_(">"),
                            ignored -> ModNetworking.CHANNEL.sendToServer(new ServerboundRequestAffiliationRosterPacket())
                    )
                    .m_252987_(this.left + this.panelWidth - 42, this.top + 12, 26, 22)
                    .m_253136_());
        }

        this.clampMapCenter();
    }

    /**
     * Adds a minus and a plus button per commandable rank. Each button's enabled state is computed
     * from the counts and limit at layout time, so it reflects the roster as of the last time this
     * layout ran.
     */
    private void addRankControls(int x, int y, int width) {
        NinjaRank commander = NinjaRank.fromKey(this.data.playerRank());
        EnumMap<NinjaRank, Integer> counts = this.counts();
        for (int i = 0; i < COMMANDABLE_RANKS.size(); i++) {
            NinjaRank rank = COMMANDABLE_RANKS.get(i);
            int rowY = y + i * 25;
            // A negative limit is treated as unlimited for the plus button. A limit of 0 leaves
            // plus disabled, and renderRankRows greys that count.
            int limit = SquadManager.limit(commander, rank);
            Button minus = this.m_142416_(Button.m_253074_(
                            Component.m_237113_("-"),
                            b -> this.adjust(rank, -1)
                    )
                    .m_252987_(x + width - 74, rowY, 22, 20)
                    .m_253136_());
            Button plus = this.m_142416_(Button.m_253074_(
                            Component.m_237113_("+"),
                            b -> this.adjust(rank, 1)
                    )
                    .m_252987_(x + width - 24, rowY, 22, 20)
                    .m_253136_());
            // Minus is enabled only when at least one member has this rank. Plus is enabled when
            // the limit is negative or the count is still below it; for example, limit 3 with 3
            // members disables plus.
            minus.f_93623_ = counts.getOrDefault(rank, 0) > 0;
            plus.f_93623_ = limit < 0 || counts.getOrDefault(rank, 0) < limit;
        }
    }

    /**
     * Creates one toggle button per visible roster member. At least 2 rows are shown even on a
     * tiny panel; with availableHeight 380 there are 17. With 20 members, rosterScroll is held to
     * 0..3 so the last page is full. This is also where scroll changes from m_6050_ get their
     * upper bound.
     */
    private void addRosterButtons(int x, int y, int width, int availableHeight) {
        int visible = Math.max(2, availableHeight / 22);
        this.rosterScroll = Mth.m_14045_(this.rosterScroll, 0, Math.max(0, this.data.members().size() - visible));
        for (int index = this.rosterScroll; index < Math.min(this.data.members().size(), this.rosterScroll + visible); index++) {
            ClientboundSquadDataPacket.Member member = this.data.members().get(index);
            int rowY = y + (index - this.rosterScroll) * 22;
            this.m_142416_(Button.m_253074_(this.rosterLabel(member), button -> {
                        // Set.add returns false when the ID was already present, so one call
                        // serves as a toggle. The label is then rebuilt to show the new mark.
                        if (!selectedMembers.add(member.id())) {
                            selectedMembers.remove(member.id());
                        }
                        button.m_93666_(this.rosterLabel(member));
                    })
                    .m_252987_(x, rowY, width, 20)
                    .m_253136_());
        }
    }

    /**
     * Names over 21 characters are cut to 20 plus "...": a 22-character name becomes 23
     * characters, while a 21-character one is shown whole. The translated rank name is appended
     * after two spaces.
     */
    private Component rosterLabel(ClientboundSquadDataPacket.Member member) {
        String mark = selectedMembers.contains(member.id()) ? "[x] " : "[ ] ";
        String name = member.name().length() > 21 ? member.name().substring(0, 20) + "..." : member.name();
        return Component.m_237113_(mark + name + "  ").m_7220_(ModText.text("rank." + member.rank()));
    }

    /**
     * One button per order, in enum order, sharing the width evenly with 4-pixel gaps. With width
     * 1152 and four orders, each button would be (1152 - 12) / 4 = 285 pixels; integer division
     * can leave a few spare pixels at the right.
     */
    private void addOrderButtons(int x, int y, int width) {
        SquadManager.SquadOrder[] orders = SquadManager.SquadOrder.values();
        int gap = 4;
        int buttonWidth = (width - gap * (orders.length - 1)) / orders.length;
        for (int i = 0; i < orders.length; i++) {
            SquadManager.SquadOrder order = orders[i];
            this.m_142416_(Button.m_253074_(ModText.text("squad.order.short." + order.key()), button -> this.sendOrder(order))
                    .m_252987_(x + i * (buttonWidth + gap), y, buttonWidth, 24)
                    .m_253136_());
        }
    }

    /**
     * Sends only the rank key and delta. The counts shown come from data, so they change when the
     * next packet arrives through receive.
     */
    private void adjust(NinjaRank rank, int delta) {
        ModNetworking.CHANNEL.sendToServer(new ServerboundAdjustSquadPacket(rank.key(), delta));
    }

    /**
     * Both selections are copied into new lists, so the packet holds a snapshot that later clicks
     * cannot alter. An order is sent even when either selection is empty.
     */
    private void sendOrder(SquadManager.SquadOrder order) {
        ModNetworking.CHANNEL.sendToServer(new ServerboundSquadOrderPacket(
                order,
                new ArrayList<>(selectedMembers),
                new ArrayList<>(selectedChunks)
        ));
    }

    /**
     * Tallies members per rank by mapping each member's rank key through NinjaRank.fromKey. Ranks
     * with no members are absent from the map, hence getOrDefault wherever it is read.
     */
    private EnumMap<NinjaRank, Integer> counts() {
        EnumMap<NinjaRank, Integer> counts = new EnumMap<>(NinjaRank.class);
        this.data.members().forEach(member -> counts.merge(NinjaRank.fromKey(member.rank()), 1, Integer::sum));
        return counts;
    }

    /**
     * The left button over the map starts a possible pan or click. The right button starts a
     * rectangle whose two corners both begin at the pointer's world position. Any other button or
     * position is passed to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.isOverMap(mouseX, mouseY)) {
            this.draggingMap = true;
            this.mapDragMoved = false;
            this.lastDragX = mouseX;
            this.lastDragY = mouseY;
            return true;
        }
        if (button == 1 && this.isOverMap(mouseX, mouseY)) {
            this.rectangleSelecting = true;
            this.rectangleStartWorldX = this.screenToWorldX(mouseX);
            this.rectangleStartWorldZ = this.screenToWorldZ(mouseY);
            this.rectangleEndWorldX = this.rectangleStartWorldX;
            this.rectangleEndWorldZ = this.rectangleStartWorldZ;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * A left drag pans by converting pixel movement to blocks. The scale is blocks per pixel, e.g.
     * 4096 / 690 ≈ 5.94, so moving the pointer 10 pixels right shifts the centre about 59 blocks
     * toward lower X and the map follows the pointer. Movement totalling more than half a pixel
     * marks the gesture as a drag. A right drag only moves the rectangle's end corner, which is
     * pulled inside the map so the box never reaches past its edge.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingMap) {
            double dx = mouseX - this.lastDragX;
            double dy = mouseY - this.lastDragY;
            if (Math.abs(dx) + Math.abs(dy) > 0.5D) {
                this.mapDragMoved = true;
            }
            double scale = this.visibleWorldWidth / this.mapWidth;
            this.mapCenterX -= dx * scale;
            // The vertical step uses the height-based scale. It equals the horizontal one because
            // visibleWorldHeight keeps the map's aspect ratio.
            this.mapCenterZ -= dy * this.visibleWorldHeight() / this.mapHeight;
            this.lastDragX = mouseX;
            this.lastDragY = mouseY;
            this.clampMapCenter();
            return true;
        }
        if (button == 1 && this.rectangleSelecting) {
            this.rectangleEndWorldX = this.screenToWorldX(Mth.m_14008_(mouseX, this.mapX, this.mapX + this.mapWidth - 1));
            this.rectangleEndWorldZ = this.screenToWorldZ(Mth.m_14008_(mouseY, this.mapY, this.mapY + this.mapHeight - 1));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ending a left gesture selects a chunk only when it never moved and ends over the map. Ending
     * a right gesture fixes the final corner the same way the drag does, then applies the
     * rectangle.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingMap) {
            this.draggingMap = false;
            if (!this.mapDragMoved && this.isOverMap(mouseX, mouseY)) {
                this.selectChunkAt(mouseX, mouseY);
            }
            return true;
        }
        if (button == 1 && this.rectangleSelecting) {
            this.rectangleEndWorldX = this.screenToWorldX(Mth.m_14008_(mouseX, this.mapX, this.mapX + this.mapWidth - 1));
            this.rectangleEndWorldZ = this.screenToWorldZ(Mth.m_14008_(mouseY, this.mapY, this.mapY + this.mapHeight - 1));
            // The flag is cleared before applying, so renderRectangleSelection stops drawing the
            // box.
            this.rectangleSelecting = false;
            this.applyRectangleSelection();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * floorDiv keeps negative coordinates in the right chunk: world X -1 gives chunk -1, where
     * plain division would give 0.
     */
    private void selectChunkAt(double mouseX, double mouseY) {
        int chunkX = Math.floorDiv((int) Math.floor(this.screenToWorldX(mouseX)), 16);
        int chunkZ = Math.floorDiv((int) Math.floor(this.screenToWorldZ(mouseY)), 16);
        long packed = ChunkPos.m_45589_(chunkX, chunkZ);
        // When Screen.m_96638_() is true, the chunk is toggled and the rest of the selection kept.
        // Otherwise, clicking an already selected chunk clears the whole selection, and clicking
        // any other chunk makes it the only one.
        if (Screen.m_96638_()) {
            if (!this.selectedChunks.add(packed)) {
                this.selectedChunks.remove(packed);
            }
        } else if (this.selectedChunks.contains(packed)) {
            this.selectedChunks.clear();
        } else {
            this.selectedChunks.clear();
            this.selectedChunks.add(packed);
        }
    }

    /**
     * Acts on every chunk the rectangle touches; e.g. world X from 5 to 40 covers chunks 0 to 2.
     * If any of them is already selected, all of them are removed. Otherwise all are added,
     * stopping once the set holds 8192 chunks. The first pass only decides which: a hit breaks the
     * inner loop, and the !remove condition ends the outer one.
     */
    private void applyRectangleSelection() {
        int minChunkX = Math.floorDiv((int) Math.floor(Math.min(this.rectangleStartWorldX, this.rectangleEndWorldX)), 16);
        int maxChunkX = Math.floorDiv((int) Math.floor(Math.max(this.rectangleStartWorldX, this.rectangleEndWorldX)), 16);
        int minChunkZ = Math.floorDiv((int) Math.floor(Math.min(this.rectangleStartWorldZ, this.rectangleEndWorldZ)), 16);
        int maxChunkZ = Math.floorDiv((int) Math.floor(Math.max(this.rectangleStartWorldZ, this.rectangleEndWorldZ)), 16);
        boolean remove = false;
        for (int chunkX = minChunkX; chunkX <= maxChunkX && !remove; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (this.selectedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ))) {
                    remove = true;
                    break;
                }
            }
        }

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                long packed = ChunkPos.m_45589_(chunkX, chunkZ);
                if (remove) {
                    this.selectedChunks.remove(packed);
                } else if (this.selectedChunks.size() < 8192) {
                    this.selectedChunks.add(packed);
                }
            }
        }
    }

    /**
     * Over the map, zooms about the pointer. The world point under the pointer is recorded, and
     * the width shrinks by a fifth for positive delta or grows by a quarter otherwise (0.8 × 1.25
     * = 1, so one step each way restores it), with 256 and 32768 passed as its bounds. The centre
     * is then solved so the same world point stays under the pointer. Left of the map, a scroll
     * moves the roster one row, with positive delta decreasing rosterScroll.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.isOverMap(mouseX, mouseY)) {
            double anchorX = this.screenToWorldX(mouseX);
            double anchorZ = this.screenToWorldZ(mouseY);
            this.visibleWorldWidth = Mth.m_14008_(this.visibleWorldWidth * (delta > 0.0D ? 0.80D : 1.25D), 256.0D, 32_768.0D);
            this.mapCenterX = anchorX - (mouseX - this.mapX - this.mapWidth / 2.0D) * this.visibleWorldWidth / this.mapWidth;
            // visibleWorldHeight already reflects the new width here, which is why the width is
            // updated before both centre lines.
            this.mapCenterZ = anchorZ - (mouseY - this.mapY - this.mapHeight / 2.0D) * this.visibleWorldHeight() / this.mapHeight;
            this.clampMapCenter();
            return true;
        }
        if (mouseX < this.mapX) {
            // Only the lower bound is applied here; addRosterButtons caps the value when the list
            // is laid out again.
            this.rosterScroll = Math.max(0, this.rosterScroll + (delta > 0.0D ? -1 : 1));
            this.m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws the panel background, a 4-pixel accent strip on its top and left edges, the title and
     * commander rank, the rank rows, the roster count and the map. The superclass call comes last,
     * so what it draws lies on top.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.left, this.top, this.left + this.panelWidth, this.top + this.panelHeight, 0xF211161E);
        graphics.m_280509_(this.left, this.top, this.left + this.panelWidth, this.top + 4, 0xFF28A9E8);
        graphics.m_280509_(this.left, this.top, this.left + 4, this.top + this.panelHeight, 0xFF28A9E8);

        graphics.m_280614_(this.f_96547_, this.f_96539_, this.left + 18, this.top + 17, 0xFFFFFF, false);
        graphics.m_280614_(
                this.f_96547_,
                ModText.text("screen.squad.commander_rank", ModText.text("rank." + this.data.playerRank())),
                this.left + this.panelWidth - 205,
                this.top + 17,
                0xFFD45A,
                false
        );

        // Recomputes the side column width with the same formula as m_7856_, which keeps the drawn
        // rows under their buttons; a change to one must be mirrored in the other.
        this.renderRankRows(graphics, this.left + 18, this.top + 52, Math.min(340, this.panelWidth * 36 / 100) - 34);
        graphics.m_280614_(this.f_96547_, ModText.text("screen.squad.roster", selectedMembers.size(), this.data.members().size()),
                this.left + 18, this.top + 174, 0x8DD8FF, false);
        this.renderMap(graphics, mouseX, mouseY);
        graphics.m_280614_(this.f_96547_, ModText.text("screen.squad.map_hint"), this.mapX, this.mapY - 17, 0xB7BEC8, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * A count turns grey when the commander's limit for that rank is 0. It is green otherwise,
     * including unlimited ranks with a negative limit.
     */
    private void renderRankRows(GuiGraphics graphics, int x, int y, int width) {
        NinjaRank commander = NinjaRank.fromKey(this.data.playerRank());
        EnumMap<NinjaRank, Integer> counts = this.counts();
        for (int i = 0; i < COMMANDABLE_RANKS.size(); i++) {
            NinjaRank rank = COMMANDABLE_RANKS.get(i);
            int rowY = y + i * 25;
            graphics.m_280509_(x, rowY, x + width, rowY + 20, 0xAA202833);
            graphics.m_280614_(this.f_96547_, rank.displayComponent(), x + 7, rowY + 6, 0xE4E8EE, false);
            int limit = SquadManager.limit(commander, rank);
            String value = Integer.toString(counts.getOrDefault(rank, 0));
            graphics.m_280137_(this.f_96547_, value, x + width - 38, rowY + 6, limit == 0 ? 0x707780 : 0x6FDB9B);
        }
    }

    /**
     * Layers are drawn back to front, so later layers cover earlier ones: the fallback fill,
     * atlas, explored surface tiles, village zone frames, selected chunks, entity markers, the
     * player marker and the live rectangle.
     */
    private void renderMap(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(this.mapX - 2, this.mapY - 2, this.mapX + this.mapWidth + 2, this.mapY + this.mapHeight + 2, 0xFF406173);
        graphics.m_280588_(this.mapX, this.mapY, this.mapX + this.mapWidth, this.mapY + this.mapHeight);
        graphics.m_280509_(this.mapX, this.mapY, this.mapX + this.mapWidth, this.mapY + this.mapHeight, 0xFF162632);
        this.renderBundledAtlas(graphics);
        this.renderExploredSurface(graphics);

        for (ShinobiMapZones.Zone zone : this.mapZones()) {
            this.renderVillageZone(graphics, zone);
        }

        this.renderSelectedChunks(graphics);
        this.renderLivingMarkers(graphics);
        this.renderPlayerMarker(graphics);
        this.renderRectangleSelection(graphics);

        graphics.m_280618_();
        if (this.isOverMap(mouseX, mouseY)) {
            int worldX = (int) Math.floor(this.screenToWorldX(mouseX));
            int worldZ = (int) Math.floor(this.screenToWorldZ(mouseY));
            // The height in the hover readout comes first from ClientSurfaceMapData. If that has
            // none and m_46805_ accepts the position in the current level, the WORLD_SURFACE
            // heightmap value minus one is used. With neither, "?" is shown.
            Integer surfaceY = ClientSurfaceMapData.surfaceY(worldX, worldZ);
            if (surfaceY == null && this.f_96541_ != null && this.f_96541_.f_91073_ != null
                    && this.f_96541_.f_91073_.m_46805_(new BlockPos(worldX, 0, worldZ))) {
                surfaceY = this.f_96541_.f_91073_.m_6924_(Heightmap.Types.WORLD_SURFACE, worldX, worldZ) - 1;
            }
            int chunkX = Math.floorDiv(worldX, 16);
            int chunkZ = Math.floorDiv(worldZ, 16);
            Component coordinates = ModText.text(
                    "screen.squad.map_coordinates",
                    worldX,
                    surfaceY == null ? "?" : surfaceY,
                    worldZ,
                    chunkX,
                    chunkZ
            );
            // The dark backing box is sized from the rendered text width plus padding, so it
            // always fits the readout.
            graphics.m_280509_(this.mapX + 5, this.mapY + 5,
                    this.mapX + 11 + this.f_96547_.m_92852_(coordinates), this.mapY + 19, 0xC010151B);
            graphics.m_280614_(this.f_96547_, coordinates, this.mapX + 8, this.mapY + 8, 0xFFFFFFFF, false);
        }

        graphics.m_280614_(this.f_96547_, ModText.text("screen.squad.selected_chunks", selectedChunks.size()),
                this.mapX + 6, this.mapY + this.mapHeight - 14, 0xFFFFFFFF, true);
        Component explored = ModText.text("screen.squad.explored_chunks", ClientSurfaceMapData.tileCount());
        // Right-aligned by subtracting the text's width and a 6-pixel margin from the map's right
        // edge.
        graphics.m_280614_(this.f_96547_, explored,
                this.mapX + this.mapWidth - this.f_96547_.m_92852_(explored) - 6, this.mapY + this.mapHeight - 14,
                0xFFD8E5EA, true);
    }

    /**
     * Places the atlas by converting the box's world corners to screen pixels, so it pans and
     * zooms with the map. Width and height are at least one pixel when zoomed far out.
     */
    private void renderBundledAtlas(GuiGraphics graphics) {
        int x1 = this.worldToScreenX(WORLD_MIN_X);
        int x2 = this.worldToScreenX(WORLD_MAX_X);
        int z1 = this.worldToScreenZ(WORLD_MIN_Z);
        int z2 = this.worldToScreenZ(WORLD_MAX_Z);
        graphics.m_280411_(
                MAP_TEXTURE,
                x1,
                z1,
                Math.max(1, x2 - x1),
                Math.max(1, z2 - z1),
                0.0F,
                0.0F,
                MAP_TEXTURE_WIDTH,
                MAP_TEXTURE_HEIGHT,
                MAP_TEXTURE_WIDTH,
                MAP_TEXTURE_HEIGHT
        );
    }

    /**
     * Frames a village zone with 2-pixel borders inside its converted corners and centres its
     * name, raised 4 pixels so the text straddles the middle line. Colours come from villageColor.
     */
    private void renderVillageZone(GuiGraphics graphics, ShinobiMapZones.Zone zone) {
        int x1 = this.worldToScreenX(zone.minX());
        int x2 = this.worldToScreenX(zone.maxX());
        int y1 = this.worldToScreenZ(zone.minZ());
        int y2 = this.worldToScreenZ(zone.maxZ());
        int border = this.villageColor(zone);
        graphics.m_280509_(x1, y1, x2, y1 + 2, border);
        graphics.m_280509_(x1, y2 - 2, x2, y2, border);
        graphics.m_280509_(x1, y1, x1 + 2, y2, border);
        graphics.m_280509_(x2 - 2, y1, x2, y2, border);
        graphics.m_280653_(this.f_96547_, Component.m_237113_(zone.displayName()), (x1 + x2) / 2, (y1 + y2) / 2 - 4, 0xFFFFFFFF);
    }

    /**
     * Draws only the 256-block pages that overlap the view, each from its own 256×256 texture at
     * one texel per block. floor/ceil plus floorDiv include partly visible pages; e.g. a left edge
     * at X -300 starts at page -2. Pages missing from ClientSurfaceMapData are skipped, leaving
     * the atlas showing there.
     */
    private void renderExploredSurface(GuiGraphics graphics) {
        double leftWorld = this.mapCenterX - this.visibleWorldWidth / 2.0D;
        double rightWorld = this.mapCenterX + this.visibleWorldWidth / 2.0D;
        double topWorld = this.mapCenterZ - this.visibleWorldHeight() / 2.0D;
        double bottomWorld = this.mapCenterZ + this.visibleWorldHeight() / 2.0D;
        int pageWorldSize = 256;

        int minPageX = Math.floorDiv((int) Math.floor(leftWorld), pageWorldSize);
        int maxPageX = Math.floorDiv((int) Math.ceil(rightWorld), pageWorldSize);
        int minPageZ = Math.floorDiv((int) Math.floor(topWorld), pageWorldSize);
        int maxPageZ = Math.floorDiv((int) Math.ceil(bottomWorld), pageWorldSize);

        for (int pageZ = minPageZ; pageZ <= maxPageZ; pageZ++) {
            for (int pageX = minPageX; pageX <= maxPageX; pageX++) {
                ClientSurfaceMapData.Page page = ClientSurfaceMapData.page(pageX, pageZ);
                if (page == null) {
                    continue;
                }
                int worldX = pageX * pageWorldSize;
                int worldZ = pageZ * pageWorldSize;
                int x1 = this.worldToScreenX(worldX);
                int z1 = this.worldToScreenZ(worldZ);
                int width = Math.max(1, this.worldToScreenX(worldX + pageWorldSize) - x1);
                int height = Math.max(1, this.worldToScreenZ(worldZ + pageWorldSize) - z1);
                graphics.m_280411_(
                        page.location(),
                        x1,
                        z1,
                        width,
                        height,
                        0.0F,
                        0.0F,
                        256,
                        256,
                        256,
                        256
                );
            }
        }
    }

    /**
     * Each selected chunk gets a translucent yellow fill and a 1-pixel outline. One is added to
     * the second block bound on each axis, so the far edge lands one block beyond that value.
     */
    private void renderSelectedChunks(GuiGraphics graphics) {
        for (long packed : selectedChunks) {
            ChunkPos chunk = new ChunkPos(packed);
            int x1 = this.worldToScreenX(chunk.m_45604_());
            int x2 = this.worldToScreenX(chunk.m_45608_() + 1);
            int y1 = this.worldToScreenZ(chunk.m_45605_());
            int y2 = this.worldToScreenZ(chunk.m_45609_() + 1);
            graphics.m_280509_(x1, y1, x2, y2, 0x66FFE34F);
            graphics.m_280509_(x1, y1, x2, y1 + 1, 0xFFFFF18A);
            graphics.m_280509_(x1, y2 - 1, x2, y2, 0xFFFFF18A);
            graphics.m_280509_(x1, y1, x1 + 1, y2, 0xFFFFF18A);
            graphics.m_280509_(x2 - 1, y1, x2, y2, 0xFFFFF18A);
        }
    }

    /**
     * Drawn after the living markers, so it covers any that overlap it.
     */
    private void renderPlayerMarker(GuiGraphics graphics) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }

        int x = this.worldToScreenX((int) this.f_96541_.f_91074_.m_20185_());
        int z = this.worldToScreenZ((int) this.f_96541_.f_91074_.m_20189_());
        this.drawRoundMarker(graphics, x, z, 0xFF249CFF);
    }

    /**
     * Marks every living entity that m_104735_ yields, except the f_91074_ entity and those for
     * which m_6084_ is false. Markers whose centre pixel falls outside the map rectangle are
     * skipped. Colour is green when isFriendly returns true and red otherwise.
     */
    private void renderLivingMarkers(GuiGraphics graphics) {
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }

        for (Entity entity : this.f_96541_.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity living) || living == this.f_96541_.f_91074_ || !living.m_6084_()) {
                continue;
            }
            int x = this.worldToScreenX((int) Math.floor(living.m_20185_()));
            int z = this.worldToScreenZ((int) Math.floor(living.m_20189_()));
            if (x < this.mapX || x >= this.mapX + this.mapWidth || z < this.mapY || z >= this.mapY + this.mapHeight) {
                continue;
            }
            this.drawRoundMarker(graphics, x, z, this.isFriendly(living) ? 0xFF45D36B : 0xFFE14848);
        }
    }

    /**
     * Monsters are always hostile. A NarutoNpcEntity is friendly when its commander UUID equals
     * the f_91074_ entity's m_20148_(), or when its variant is not hostile and maps to the same
     * non-null village as ClientShinobiData's. Every other living entity counts as friendly.
     */
    private boolean isFriendly(LivingEntity living) {
        if (living instanceof Monster) {
            return false;
        }
        if (living instanceof NarutoNpcEntity npc) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null
                    && this.f_96541_.f_91074_.m_20148_().equals(npc.getCommanderUuid())) {
                return true;
            }
            ShinobiVillage playerVillage = ClientShinobiData.getVillage();
            ShinobiVillage npcVillage = VillageAffiliation.of(npc.getVariant());
            return !npc.getVariant().hostile() && playerVillage != null && playerVillage == npcVillage;
        }
        return true;
    }

    /**
     * Two overlapping dark bars, 3×5 and 5×3, form a cross-shaped outline around a 3×3 coloured
     * centre at (x, y).
     */
    private void drawRoundMarker(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x - 1, y - 2, x + 2, y + 3, 0xDD10151B);
        graphics.m_280509_(x - 2, y - 1, x + 3, y + 2, 0xDD10151B);
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
    }

    /**
     * Flooring the minimum and taking the ceiling of the maximum widens the box to whole blocks,
     * so it covers every block the selection touches.
     */
    private void renderRectangleSelection(GuiGraphics graphics) {
        if (!this.rectangleSelecting) {
            return;
        }
        int x1 = this.worldToScreenX((int) Math.floor(Math.min(this.rectangleStartWorldX, this.rectangleEndWorldX)));
        int x2 = this.worldToScreenX((int) Math.ceil(Math.max(this.rectangleStartWorldX, this.rectangleEndWorldX)));
        int y1 = this.worldToScreenZ((int) Math.floor(Math.min(this.rectangleStartWorldZ, this.rectangleEndWorldZ)));
        int y2 = this.worldToScreenZ((int) Math.ceil(Math.max(this.rectangleStartWorldZ, this.rectangleEndWorldZ)));
        graphics.m_280509_(x1, y1, x2, y2, 0x3349B8FF);
        graphics.m_280509_(x1, y1, x2, y1 + 1, 0xFF8FD8FF);
        graphics.m_280509_(x1, y2 - 1, x2, y2, 0xFF8FD8FF);
        graphics.m_280509_(x1, y1, x1 + 1, y2, 0xFF8FD8FF);
        graphics.m_280509_(x2 - 1, y1, x2, y2, 0xFF8FD8FF);
    }

    /**
     * The five zones framed on the map, in drawing order.
     */
    private List<ShinobiMapZones.Zone> mapZones() {
        return List.of(
                ShinobiMapZones.Zone.KONOHA,
                ShinobiMapZones.Zone.SUNAGAKURE,
                ShinobiMapZones.Zone.KIRIGAKURE,
                ShinobiMapZones.Zone.KUMOGAKURE,
                ShinobiMapZones.Zone.IWAGAKURE
        );
    }

    /**
     * The default colour covers any zone outside the five listed cases.
     */
    private int villageColor(ShinobiMapZones.Zone zone) {
        return switch (zone) {
            case KONOHA -> 0xDDE53935;
            case SUNAGAKURE -> 0xDDE0B53B;
            case KIRIGAKURE -> 0xDD55C9EA;
            case KUMOGAKURE -> 0xDDF1D04B;
            case IWAGAKURE -> 0xDD9B6A4A;
            default -> 0xDD48B8D0;
        };
    }

    /**
     * Right and bottom edges are exclusive, so exactly mapWidth by mapHeight pixels count as the
     * map.
     */
    private boolean isOverMap(double x, double y) {
        return x >= this.mapX && x < this.mapX + this.mapWidth
                && y >= this.mapY && y < this.mapY + this.mapHeight;
    }

    /**
     * Keeps blocks square on screen: with width 4096 and a 690×517 map, the height is about 3069
     * blocks. Math.max avoids division by zero while mapWidth is still 0 before layout.
     */
    private double visibleWorldHeight() {
        return this.visibleWorldWidth * this.mapHeight / Math.max(1.0D, this.mapWidth);
    }

    /**
     * Keeps the centre within ±29,999,984 on both axes; it runs after every pan, zoom and layout.
     */
    private void clampMapCenter() {
        this.mapCenterX = Mth.m_14008_(this.mapCenterX, -29_999_984.0D, 29_999_984.0D);
        this.mapCenterZ = Mth.m_14008_(this.mapCenterZ, -29_999_984.0D, 29_999_984.0D);
    }

    /**
     * Inverse of worldToScreenX: the pixel offset from the map's centre, times blocks per pixel,
     * added to the centre. Example: with centre 0, width 4096 and a 690-pixel map at x 466, pixel
     * 811 (the midpoint) gives 0 and pixel 466 gives -2048.
     */
    private double screenToWorldX(double screenX) {
        return this.mapCenterX + (screenX - this.mapX - this.mapWidth / 2.0D) * this.visibleWorldWidth / this.mapWidth;
    }

    private double screenToWorldZ(double screenY) {
        return this.mapCenterZ + (screenY - this.mapY - this.mapHeight / 2.0D) * this.visibleWorldHeight() / this.mapHeight;
    }

    /**
     * Rounded to whole pixels, so adjacent chunk rectangles can differ by a pixel in size at some
     * zoom levels.
     */
    private int worldToScreenX(int worldX) {
        return (int) Math.round(this.mapX + this.mapWidth / 2.0D
                + (worldX - this.mapCenterX) * this.mapWidth / this.visibleWorldWidth);
    }

    private int worldToScreenZ(int worldZ) {
        return (int) Math.round(this.mapY + this.mapHeight / 2.0D
                + (worldZ - this.mapCenterZ) * this.mapHeight / this.visibleWorldHeight());
    }

    /**
     * Returns false regardless of state.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
