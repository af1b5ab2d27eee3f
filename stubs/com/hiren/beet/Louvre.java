package com.hiren.beet;

/**
 * Stand-in for the gallery picker library, which no registry serves: the number of photos the
 * gallery's Next needs. Unity may change it.
 */
public class Louvre {

    public static int totalphoto = 1;
}
