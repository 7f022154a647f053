package com.game.ludo4p;

/**
 * Class that contains all the permissions for the application.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string is scoped to this package so other apps cannot claim the same name.
         */
        public static final String C2D_MESSAGE = "com.game.ludo4p.permission.C2D_MESSAGE";
    }
}
