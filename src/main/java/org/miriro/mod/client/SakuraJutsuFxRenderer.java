/*
 * Renders each effect entity as a single flat, full-bright square turned toward the camera. The
 * square shows one frame of a 4x4 animation sheet. The entity's kind selects both the texture and
 * the square's size. Kind 2 loops its frames every 16 ticks, while the other kinds play through
 * once across the entity's duration and hold the last frame.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.SakuraJutsuFxEntity;

public final class SakuraJutsuFxRenderer extends EntityRenderer<SakuraJutsuFxEntity> {
	private static final ResourceLocation GROUND_SMASH = texture("sakura_ground_smash_fx16.png");
	private static final ResourceLocation CHERRY_PUNCH = texture("sakura_cherry_punch_fx16.png");
	private static final ResourceLocation MITOTIC_AURA = texture("sakura_mitotic_aura_fx16.png");

	public SakuraJutsuFxRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(SakuraJutsuFxEntity entity, float yaw, float partialTick, PoseStack pose,
			MultiBufferSource source, int light) {
		// For example, kind 2 at tick 37 shows frame 5. For another kind with duration 20 at tick
		// 10 and partialTick 0.5, the frame is 10.5/20*16 = 8.4, which truncates to 8. Frames
		// clamp at 15, and a duration below 1 is treated as 1, so the division never goes by zero.
		int sprite = entity.kind() == 2
				? Math.floorMod(entity.f_19797_, 16)
				: Math.min(15, (int) (((float) entity.f_19797_ + partialTick) / Math.max(1.0F, entity.duration()) * 16.0F));
		// The kind-to-size mapping must stay in step with the kind-to-texture switch in m_5478_.
		float size = switch (entity.kind()) {
			case 0 -> 8.0F;
			case 1 -> 4.8F;
			default -> 3.3F;
		};
		// The camera rotation is pushed and popped around the quad, so it does not leak into the
		// base class call that follows.
		pose.m_85836_();
		pose.m_252781_(this.f_114476_.m_253208_());
		drawFrame(pose, source, m_5478_(entity), sprite, size);
		pose.m_85849_();
		super.m_7392_(entity, yaw, partialTick, pose, source, light);
	}

	// Frames sit in a 4x4 sheet; the inset keeps neighbouring frames from bleeding in.
	private static void drawFrame(PoseStack pose, MultiBufferSource source, ResourceLocation texture,
			int sprite, float size) {
		// For example, sprite 9 gives column 1 and row 2, so u runs 0.25..0.5 and v runs
		// 0.5..0.75, each pulled in by half a texel of a 1024-pixel sheet.
		int column = sprite & 3;
		int row = sprite >> 2;
		float inset = 0.5F / 1024.0F;
		float u0 = column / 4.0F + inset;
		float u1 = (column + 1) / 4.0F - inset;
		float v0 = row / 4.0F + inset;
		float v1 = (row + 1) / 4.0F - inset;
		float half = size * 0.5F;
		VertexConsumer out = source.m_6299_(RenderType.m_110473_(texture));
		PoseStack.Pose last = pose.m_85850_();
		Matrix4f matrix = last.m_252922_();
		Matrix3f normal = last.m_252943_();
		// The corners go top-left, bottom-left, bottom-right, top-right, pairing the top edge with
		// v0 so the frame is not drawn upside down.
		vertex(out, matrix, normal, -half, half, u0, v0);
		vertex(out, matrix, normal, -half, -half, u0, v1);
		vertex(out, matrix, normal, half, -half, u1, v1);
		vertex(out, matrix, normal, half, half, u1, v0);
	}

	private static void vertex(VertexConsumer out, Matrix4f matrix, Matrix3f normal,
			float x, float y, float u, float v) {
		// The packed light is fixed at 0xF000F0 rather than using the light passed to the render
		// method, so the effect ignores scene lighting. Alpha 245 makes it slightly translucent.
		out.m_252986_(matrix, x, y, 0.0F).m_6122_(255, 255, 255, 245).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
				.m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
	}

	private static ResourceLocation texture(String path) {
		return ResourceLocation.fromNamespaceAndPath(
				"naruto_shinobi_nations",
				"textures/entity/sakura_fx/" + path);
	}

	@Override
	public ResourceLocation m_5478_(SakuraJutsuFxEntity entity) {
		// Any kind other than 0 or 1, including negative values, falls back to the aura texture.
		return switch (entity.kind()) {
			case 0 -> GROUND_SMASH;
			case 1 -> CHERRY_PUNCH;
			default -> MITOTIC_AURA;
		};
	}
}
