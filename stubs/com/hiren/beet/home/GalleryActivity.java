package com.hiren.beet.home;

/**
 * Stand-in for the gallery picker library, which no registry serves: only this class's package is
 * used, to name the picker's intent extras.
 */
public class GalleryActivity {
}
