// Stand-in for Minecraft's TextureAtlasSprite: a sprite's place in its atlas.
package net.minecraft.client.renderer.texture;

public final class TextureAtlasSprite {
    private final SpriteContents contents;
    private final int x;
    private final int y;
    private final int atlasWidth;
    private final int atlasHeight;

    public TextureAtlasSprite(SpriteContents contents, int x, int y, int atlasWidth, int atlasHeight) {
        this.contents = contents;
        this.x = x;
        this.y = y;
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
    }

    public SpriteContents contents() {
        return contents;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Maps a sprite-local u in 0..1 to the atlas. */
    public float getU(float u) {
        return (x + u * contents.width()) / atlasWidth;
    }

    public float getV(float v) {
        return (y + v * contents.height()) / atlasHeight;
    }
}
