/*
 * Builds and animates a six-group entity model for one family of jutsu effects, one group per
 * effect code. createBodyLayer lays out every group on a 256x256 texture from procedural loops of
 * small cubes, mostly arranged in rings. The constructor takes the baked root and looks up each
 * group by the same name it was registered under. Each animation pass hides all six groups, then
 * shows and moves only the group chosen by the entity's effect code, so only one group is ever
 * drawn at a time.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.miriro.mod.RosterJutsuFxEntity;

public final class RussianMorozutonFxModel extends EntityModel<RosterJutsuFxEntity> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "russian_morozuton_fx"), "main");

	/**
	 * Kept only so the render call can draw the whole tree; the six fields below hold its
	 * top-level groups for the animation step.
	 */
	private final ModelPart root;
	private final ModelPart veil;
	private final ModelPart storm;
	private final ModelPart bear;
	private final ModelPart winter;
	private final ModelPart tsar;
	private final ModelPart shell;

	public RussianMorozutonFxModel(ModelPart root) {
		this.root = root;
		// Each string must match a name registered in createBodyLayer exactly, or the lookup
		// cannot find the group.
		this.veil = root.m_171324_("veil");
		this.storm = root.m_171324_("storm");
		this.bear = root.m_171324_("bear");
		this.winter = root.m_171324_("winter");
		this.tsar = root.m_171324_("tsar");
		this.shell = root.m_171324_("shell");
	}

	/**
	 * The accepted range 219..224 is the same six codes the animation switch handles, one per
	 * group.
	 */
	public static boolean supports(int effect) {
		return effect >= 219 && effect <= 224;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		PartDefinition veil = root.m_171599_("veil", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		// Twenty-four crystals are spaced evenly around a circle whose radius steps through 17,
		// 20.5 and 24 and whose height steps by 2.5 up to 21. For example, i=4 gives angle π/3,
		// r=20.5 and h=21, which places the crystal near (10.25, 12, 17.75). The texture x offset
		// wraps at 220 so every strip stays inside the 256-pixel sheet.
		for (int i = 0; i < 24; i++) {
			double angle = 6.2831855F * i / 24.0;
			// Each crystal's box extends upward from its pivot by h, and a thinner tip sits 5
			// units higher still. The tilt alternates sign with i&1, so neighbouring crystals lean
			// opposite ways.
			float r = 17.0F + (i % 3) * 3.5F;
			float h = 11.0F + (i % 5) * 2.5F;
			veil.m_171599_("crystal_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 10 % 220, (i & 1) * 26).m_171481_(-1.5F, -h, -1.5F, 3.0F, h, 3.0F)
					.m_171514_((i * 10 + 34) % 220, 54).m_171481_(-0.8F, -h - 5.0F, -0.8F, 1.6F, 6.0F, 1.6F),
					PartPose.m_171423_((float) Math.cos(angle) * r, 12.0F, (float) Math.sin(angle) * r,
							(i % 3 - 1) * 0.11F, (float) -angle, (i & 1) == 0 ? 0.2F : -0.2F));
		}
		// Sixteen flat mist slabs sit on a ring of radius 13. Their heights cycle through 7, 11
		// and 15.
		for (int i = 0; i < 16; i++) {
			double angle = 6.2831855F * i / 16.0;
			veil.m_171599_("mist_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 14 % 220, 78).m_171481_(-7.0F, -0.7F, -2.0F, 14.0F, 1.4F, 4.0F),
					PartPose.m_171423_((float) Math.cos(angle) * 13.0F, 7.0F + (i % 3) * 4.0F,
							(float) Math.sin(angle) * 13.0F, 0.05F * (i % 2), (float) -angle, 0.0F));
		}
		PartDefinition storm = root.m_171599_("storm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		storm.m_171599_("surge_core", CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171481_(-24.0F, -5.0F, -7.0F, 48.0F, 10.0F, 14.0F),
				PartPose.m_171419_(0.0F, 11.0F, 0.0F));
		// The nested loops make a 5 by 9 grid of 45 wave cubes. Each column is 5.2 apart, so x
		// runs from -20.8 to 20.8, and each row moves 4.5 down and 3.4 back. Yaw and roll grow
		// with i, which fans the outer columns.
		for (int row = 0; row < 5; row++) for (int i = -4; i <= 4; i++) {
			storm.m_171599_("wave_" + row + "_" + i, CubeListBuilder.m_171558_()
					.m_171514_((row * 42 + (i + 4) * 8) % 220, 42).m_171481_(-3.4F, -1.2F, -2.2F, 6.8F, 2.4F, 4.4F),
					PartPose.m_171423_(i * 5.2F, 3.0F + row * 4.5F, row * 3.4F - 5.0F,
							0.28F, i * 0.07F, i * 0.08F));
		}
		// Shards on the far half of the circle tip the other way. For example, i=8 gives an angle
		// of about 3.59, which is greater than π, so its pitch is -0.7 instead of 0.7.
		for (int i = 0; i < 14; i++) {
			double angle = 6.2831855F * i / 14.0;
			storm.m_171599_("storm_shard_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 15 % 220, 96).m_171481_(-1.1F, -6.0F, -1.1F, 2.2F, 12.0F, 2.2F),
					PartPose.m_171423_((float) Math.cos(angle) * (12 + i % 3 * 5), 9 + i % 4 * 3,
							(float) Math.sin(angle) * 8.0F, angle > Math.PI ? -0.7F : 0.7F, (float) -angle, 0.35F));
		}
		// The whole bear is offset 7 down. Its parts are placed relative to that pivot, with the
		// front at negative z.
		PartDefinition bear = root.m_171599_("bear", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 7.0F, 0.0F));
		bear.m_171599_("body", CubeListBuilder.m_171558_()
				.m_171514_(0, 68).m_171481_(-8.0F, -10.0F, -13.0F, 16.0F, 18.0F, 26.0F), PartPose.f_171404_);
		bear.m_171599_("shoulders", CubeListBuilder.m_171558_()
				.m_171514_(74, 10).m_171481_(-10.0F, -10.0F, -8.0F, 20.0F, 19.0F, 16.0F),
				PartPose.m_171419_(0.0F, -1.0F, -10.0F));
		bear.m_171599_("hips", CubeListBuilder.m_171558_()
				.m_171514_(146, 10).m_171481_(-8.0F, -8.0F, -7.0F, 16.0F, 16.0F, 14.0F), PartPose.m_171419_(0.0F, 0.0F, 10.0F));
		bear.m_171599_("chest", CubeListBuilder.m_171558_()
				.m_171514_(88, 68).m_171481_(-9.0F, -11.0F, -8.0F, 18.0F, 19.0F, 14.0F), PartPose.m_171419_(0.0F, 0.0F, -9.0F));
		PartDefinition head = bear.m_171599_("head", CubeListBuilder.m_171558_()
				.m_171514_(0, 116).m_171481_(-6.0F, -7.0F, -8.0F, 12.0F, 12.0F, 12.0F), PartPose.m_171419_(0.0F, -8.0F, -18.0F));
		head.m_171599_("muzzle", CubeListBuilder.m_171558_()
				.m_171514_(52, 116).m_171481_(-4.0F, -2.0F, -7.0F, 8.0F, 6.0F, 8.0F), PartPose.m_171419_(0.0F, 1.0F, -5.0F));
		head.m_171599_("brow", CubeListBuilder.m_171558_()
				.m_171514_(48, 148).m_171481_(-5.0F, -2.0F, -2.0F, 10.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, -4.0F, -7.0F));
		head.m_171599_("jaw", CubeListBuilder.m_171558_()
				.m_171514_(82, 148).m_171481_(-3.5F, -1.0F, -6.0F, 7.0F, 3.0F, 7.0F), PartPose.m_171419_(0.0F, 4.0F, -5.0F));
		head.m_171599_("ear_l", CubeListBuilder.m_171558_()
				.m_171514_(88, 116).m_171481_(-2.0F, -3.0F, -1.0F, 4.0F, 5.0F, 2.0F), PartPose.m_171419_(5.0F, -7.0F, -2.0F));
		head.m_171599_("ear_r", CubeListBuilder.m_171558_()
				.m_171514_(102, 116).m_171481_(-2.0F, -3.0F, -1.0F, 4.0F, 5.0F, 2.0F), PartPose.m_171419_(-5.0F, -7.0F, -2.0F));
		// i&1 picks the side (x=-6 for legs 0 and 2, +6 for legs 1 and 3). i<2 picks the front
		// (z=-8). Each leg carries its own claw, so the claw follows the leg's rotation.
		for (int i = 0; i < 4; i++) {
			float x = (i & 1) == 0 ? -6.0F : 6.0F;
			float z = i < 2 ? -8.0F : 8.0F;
			PartDefinition leg = bear.m_171599_("leg_" + i, CubeListBuilder.m_171558_()
					.m_171514_(120 + i * 20, 116).m_171481_(-2.5F, 0.0F, -3.0F, 5.0F, 13.0F, 6.0F),
					PartPose.m_171419_(x, 5.0F, z));
			leg.m_171599_("claw", CubeListBuilder.m_171558_()
					.m_171514_(120 + i * 20, 138).m_171481_(-3.0F, 0.0F, -5.0F, 6.0F, 3.0F, 8.0F),
					PartPose.m_171419_(0.0F, 11.0F, -1.0F));
		}
		// Seven spines run along the back from z=-9 to z=10.2 in steps of 3.2, leaning alternately
		// left and right.
		for (int i = 0; i < 7; i++) {
			bear.m_171599_("spine_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 22, 154).m_171481_(-1.5F, -8.0F, -1.5F, 3.0F, 10.0F, 3.0F),
					PartPose.m_171423_(0.0F, -10.0F, -9.0F + i * 3.2F, -0.35F, 0.0F, (i % 2) == 0 ? 0.12F : -0.12F));
		}
		bear.m_171599_("tail", CubeListBuilder.m_171558_()
				.m_171514_(188, 116).m_171481_(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 8.0F),
				PartPose.m_171423_(0.0F, -1.0F, 13.0F, -0.48F, 0.0F, 0.0F));
		PartDefinition winter = root.m_171599_("winter", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		// There are three concentric rings with 18, 24 and 30 pieces at radii 10, 22 and 34, for
		// 72 pieces in total. The pieces grow by 2 in height per ring and stay centred on their
		// pivot.
		for (int p = 0; p < 3; p++) {
			int count = 18 + p * 6;
			for (int i = 0; i < count; i++) {
				double angle = 6.2831855F * i / count;
				winter.m_171599_("w_" + p + "_" + i, CubeListBuilder.m_171558_()
						.m_171514_((i * 10 + p * 60) % 224, 172).m_171481_(-1.0F, -2 - p, -1.0F, 2.0F, 4 + p * 2, 2.0F),
						PartPose.m_171423_((float) Math.cos(angle) * (10 + p * 12), 11.0F,
								(float) Math.sin(angle) * (10 + p * 12), 0.15F, (float) -angle, 0.0F));
			}
		}
		// Ten crystal clusters sit at radii cycling through 16, 24 and 32. Each cluster has a
		// tilted branch as a child, so the branch follows the cluster's pose.
		for (int i = 0; i < 10; i++) {
			double angle = 6.2831855F * i / 10.0;
			PartDefinition crystal = winter.m_171599_("cluster_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 21 % 220, 34).m_171481_(-2.0F, -11.0F, -2.0F, 4.0F, 13.0F, 4.0F),
					PartPose.m_171423_((float) Math.cos(angle) * (16 + i % 3 * 8), 11.0F,
							(float) Math.sin(angle) * (16 + i % 3 * 8), 0.12F, (float) -angle, 0.0F));
			crystal.m_171599_("branch", CubeListBuilder.m_171558_()
					.m_171514_((i * 21 + 52) % 220, 58).m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 10.0F, 2.0F),
					PartPose.m_171423_(3.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.62F));
		}
		PartDefinition tsar = root.m_171599_("tsar", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		// Thirty-two tall bars form a crown ring of radius 28. Each bar is turned by -angle, so
		// all of them face the centre the same way.
		for (int i = 0; i < 32; i++) {
			double angle = 6.2831855F * i / 32.0;
			tsar.m_171599_("crown_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 7 % 224, 202).m_171481_(-1.2F, -9.0F, -1.2F, 2.4F, 18.0F, 2.4F),
					PartPose.m_171423_((float) Math.cos(angle) * 28.0F, 5.0F, (float) Math.sin(angle) * 28.0F,
							0.22F, (float) -angle, 0.0F));
		}
		tsar.m_171599_("throne_core", CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171481_(-7.0F, -18.0F, -5.0F, 14.0F, 24.0F, 10.0F), PartPose.m_171419_(0.0F, 8.0F, 0.0F));
		// The spires are spaced 4.2 apart from x=-12.6 to x=12.6. Their height peaks at the
		// middle: i=3 gives 33, and i=0 or i=6 gives 18. The roll (i-3)*-0.07 leans the outer
		// spires, up to ±0.21.
		for (int i = 0; i < 7; i++) {
			float x = (i - 3) * 4.2F;
			float h = 18.0F + (3 - Math.abs(i - 3)) * 5.0F;
			tsar.m_171599_("royal_spire_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 30 % 210, 90).m_171481_(-1.8F, -h, -1.8F, 3.6F, h, 3.6F),
					PartPose.m_171423_(x, 5.0F, 0.0F, 0.0F, 0.0F, (i - 3) * -0.07F));
		}
		for (int i = 0; i < 16; i++) {
			double angle = 6.2831855F * i / 16.0;
			tsar.m_171599_("ground_rune_" + i, CubeListBuilder.m_171558_()
					.m_171514_(i * 13 % 220, 166).m_171481_(-5.0F, -0.5F, -1.3F, 10.0F, 1.0F, 2.6F),
					PartPose.m_171423_((float) Math.cos(angle) * 18.0F, 12.0F, (float) Math.sin(angle) * 18.0F,
							0.0F, (float) -angle, 0.0F));
		}
		PartDefinition shell = root.m_171599_("shell", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		shell.m_171599_("core", CubeListBuilder.m_171558_()
				.m_171514_(0, 184).m_171481_(-4.5F, -13.0F, -3.0F, 9.0F, 26.0F, 6.0F), PartPose.f_171404_);
		// Fourteen plates wrap the core on an ellipse with radii 5.4 by 3.8. They alternate
		// between y=-1 and y=+1 and between leaning +0.24 and -0.24, and their height cycles
		// through 14, 16 and 18.
		for (int i = 0; i < 14; i++) {
			double angle = 6.2831855F * i / 14.0;
			shell.m_171599_("plate_" + i, CubeListBuilder.m_171558_()
					.m_171514_((42 + i * 14) % 220, 224).m_171481_(-2.0F, -7 - i % 3, -1.2F, 4.0F, 14 + i % 3 * 2, 2.4F),
					PartPose.m_171423_((float) Math.cos(angle) * 5.4F, (i % 2) * 2 - 1,
							(float) Math.sin(angle) * 3.8F, 0.08F * (i % 3 - 1), (float) -angle, (i & 1) == 0 ? 0.24F : -0.24F));
		}
		return LayerDefinition.m_171565_(mesh, 256, 256);
	}

	/**
	 * The switch has no default, so any effect code outside 219..224 leaves every group hidden. p
	 * is a sine of time in -1..1 that drives the pulsing, so the veil's scale swings between 0.925
	 * and 0.995 and the shell's between 0.985 and 1.015. The groups that spin have their rotation
	 * recomputed from time on every call rather than accumulated.
	 */
	@Override
	public void m_6973_(RosterJutsuFxEntity entity, float limbSwing, float limbSwingAmount, float time, float yaw,
			float pitch) {
		veil.f_104207_ = storm.f_104207_ = bear.f_104207_ = winter.f_104207_ = tsar.f_104207_ = shell.f_104207_ = false;
		float p = Mth.m_14031_(time * 0.2F);
		switch (entity.effect()) {
			case 219 -> {
				veil.f_104207_ = true;
				veil.f_104204_ = time * 0.007F;
				veil.f_233554_ = 0.96F + p * 0.035F;
			}
			case 220 -> {
				storm.f_104207_ = true;
				storm.f_104205_ = p * 0.045F;
				// This sways the storm sideways by at most 0.8 units on a slower sine than the
				// pulse.
				storm.f_104200_ = Mth.m_14031_(time * 0.11F) * 0.8F;
			}
			case 221 -> {
				bear.f_104207_ = true;
				// The bear's parts are looked up by name on each call, so these names must match
				// createBodyLayer. The head nods between -0.155 and -0.045.
				bear.m_171324_("head").f_104203_ = -0.1F + p * 0.055F;
				bear.m_171324_("tail").f_104204_ = Mth.m_14031_(time * 0.16F) * 0.18F;
				for (int i = 0; i < 4; i++) {
					// Adding π for odd i puts the left and right legs in opposite phase, giving a
					// walking swing of ±0.38.
					bear.m_171324_("leg_" + i).f_104203_ = Mth.m_14089_(time * 0.45F + (i & 1) * (float) Math.PI) * 0.38F;
				}
			}
			case 222 -> {
				winter.f_104207_ = true;
				winter.f_104204_ = time * 0.004F;
				winter.f_233554_ = 0.97F + p * 0.025F;
			}
			case 223 -> {
				tsar.f_104207_ = true;
				tsar.f_104204_ = time * 0.009F;
				tsar.f_233554_ = 0.98F + p * 0.022F;
			}
			case 224 -> {
				shell.f_104207_ = true;
				shell.f_233554_ = 1.0F + p * 0.015F;
			}
		}
	}

	@Override
	public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue,
			float alpha) {
		// Drawing the root walks all six groups, but the ones hidden in the animation step are
		// skipped.
		root.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
	}
}
