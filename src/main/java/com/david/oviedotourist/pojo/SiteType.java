/*
 * Ties each of the four site types to its text, color, drawable and mipmap resource ids, which are
 * fixed per constant and read back through getters; the constant names match the string keys
 * handled in SettingsFragment.
 */
package com.david.oviedotourist.pojo;

import com.david.oviedotourist.R;

// It is created in order to make it easier the icons, texts...

public enum SiteType {
    CULTURE(
            R.string.culture,
            R.color.culture,
            R.drawable.ic_culture, R.mipmap.ic_culture
    ),
    NATURE(
            R.string.nature,
            R.color.nature,
            R.drawable.ic_nature, R.mipmap.ic_nature
    ),
    ENTERTAINMENT(
            R.string.entertainment,
            R.color.entertainment,
            R.drawable.ic_entertainment, R.mipmap.ic_entertainment
    ),
    GASTRONOMY(
            R.string.gastronomy,
            R.color.gastronomy,
            R.drawable.ic_gastronomy, R.mipmap.ic_gastronomy
    );


    private final int idText, idColor, idIcon, idBitmap;

    /**
     * Arguments come in the order text, background color, drawable, mipmap; idColor gets the
     * background color and idIcon gets the drawable.
     */
    SiteType(int idText, int idColorBackGround, int idDrawable, int idBitmap) {
        this.idText = idText;
        this.idColor = idColorBackGround;
        this.idIcon = idDrawable;
        this.idBitmap = idBitmap;
    }

    public int getIdText() {
        return idText;
    }

    public int getIdColor() {
        return idColor;
    }

    public int getIdIcon() {
        return idIcon;
    }

    public int getIdBitmap() {
        return idBitmap;
    }
}
