/*
 * Declares eight default key bindings for the mod's actions, all in one shared category and each
 * with its own translation key. Six are keyboard keys and two are mouse buttons. As static finals,
 * each is created once when the class loads.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public class SkillKeyMappings {
    /**
     * Keyboard codes follow GLFW key constants, which for letters equal the uppercase ASCII value,
     * so 72 is H.
     */
    public static final KeyMapping OPEN_SKILLS = new KeyMapping(
            "key.naruto_shinobi_nations.open_skills",
            InputConstants.Type.KEYSYM,
            72, // H
            "key.categories.naruto_shinobi_nations"
    );

    /**
     * Mouse button numbers are zero-based, so 3 and 4 are the fourth and fifth buttons.
     */
    public static final KeyMapping PREVIOUS_JUTSU_SLOT = new KeyMapping(
            "key.naruto_shinobi_nations.previous_jutsu_slot",
            InputConstants.Type.MOUSE,
            3,
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping NEXT_JUTSU_SLOT = new KeyMapping(
            "key.naruto_shinobi_nations.next_jutsu_slot",
            InputConstants.Type.MOUSE,
            4,
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping EYE_ACTION = new KeyMapping(
            "key.naruto_shinobi_nations.eye_action",
            InputConstants.Type.KEYSYM,
            79, // O
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping EYE_ALIGNMENT = new KeyMapping(
            "key.naruto_shinobi_nations.eye_alignment",
            InputConstants.Type.KEYSYM,
            93, // ]
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping CHAKRA_WALK = new KeyMapping(
            "key.naruto_shinobi_nations.chakra_walk",
            InputConstants.Type.KEYSYM,
            86, // V
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping OPEN_SQUAD_COMMAND = new KeyMapping(
            "key.naruto_shinobi_nations.open_squad_command",
            InputConstants.Type.KEYSYM,
            66, // B
            "key.categories.naruto_shinobi_nations"
    );

    public static final KeyMapping SUSANOO = new KeyMapping(
            "key.naruto_shinobi_nations.susanoo",
            InputConstants.Type.KEYSYM,
            75, // K
            "key.categories.naruto_shinobi_nations"
    );
}
