/*
 * Holds one custom permission name string in a nested permission class.
 */
package com.pridetro;

public final class Manifest { 

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pridetro.permission.C2D_MESSAGE";
    }
}
