// Stand-in for Mojang's Transparency: how a quad's texture is blended.
package com.mojang.blaze3d.platform;

public enum Transparency {
    TRANSPARENT
}
