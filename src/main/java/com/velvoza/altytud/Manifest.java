package com.velvoza.altytud;

/**
 * Exposes the app's C2D_MESSAGE permission name as a public static final field,
 * where the OneSignal library looks it up.
 */
public final class Manifest {
    /**
     * The nested name permission and the field name must stay as they are for the lookup to find
     * them.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velvoza.altytud.permission.C2D_MESSAGE";
    }
}
