package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandJobsTest extends GameTest {
    @Test
    void identityGetShowsTheIdentity() {
        List<String> out = game.run("/naruto_shinobi_nations identity get");
        assertTrue(out.contains("[Dev] chat: Shinobi identity: Not revealed"), out.toString());
    }
}
