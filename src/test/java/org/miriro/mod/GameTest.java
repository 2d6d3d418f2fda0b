package org.miriro.mod;

import standin.Launcher;

/** Base of the tests: the mod started once, the way the launcher starts it. */
abstract class GameTest {
    protected static final Launcher game = Launcher.start(System.out);
}
