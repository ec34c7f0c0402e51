// Stand-in for Mojang's NativeImage: an ARGB image in memory, read from and written to PNG with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private BufferedImage image;

    /** Every pixel starts transparent black. */
    public NativeImage(int width, int height, boolean clear) {
        // The clear flag is ignored: pixels start cleared either way, while the real class leaves
        // memory uninitialised when clear is false.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static NativeImage read(InputStream stream) throws IOException {
        try (stream) {
            BufferedImage read = ImageIO.read(stream);
            if (read == null) {
                throw new IOException("Not a readable image");
            }
            NativeImage result = new NativeImage(read.getWidth(), read.getHeight(), true);
            result.image.getGraphics().drawImage(read, 0, 0, null);
            return result;
        }
    }

    public void writeToFile(Path file) throws IOException {
        ImageIO.write(allocated(), "png", file.toFile());
    }

    public int getWidth() {
        return allocated().getWidth();
    }

    public int getHeight() {
        return allocated().getHeight();
    }

    public int getPixel(int x, int y) {
        return allocated().getRGB(x, y);
    }

    public void setPixel(int x, int y, int argb) {
        allocated().setRGB(x, y, argb);
    }

    private BufferedImage allocated() {
        if (image == null) {
            throw new IllegalStateException("Image is not allocated");
        }
        return image;
    }

    @Override
    public void close() {
        image = null;
    }
}
