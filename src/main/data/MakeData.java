import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art under src/main/resources (see README.md).
 * Art is blank: every picture is one flat colour at the size the code implies; sound is empty MIDI.
 * Usage (from the project's root): javac -d target/data src/main/data/*.java && java -cp target/data MakeData
 */
public class MakeData
{
    static String root = "src/main/resources";

    public static void main(String[] args) throws IOException
    {
        if (args.length > 0)
            root = args[0];
        uiFiles();
        WorldData.make();
        BattleData.make();
    }

    /** Start-up, menu, widget, battle-interface and sound files read from /resources/... */
    static void uiFiles() throws IOException
    {
        String r = "/resources/";
        // loading screen: a running figure over a progress bar, status icons for the tips
        Sheet loading = new Sheet();
        loading.image("zhujue1");
        int run = loading.figure(0, 0, 0, 16, 24);
        loading.animation(new int[] {run, run}, 2);
        loading.animation(new int[] {run, run}, 2);
        write(r + "inter/loading/picList.bin", loading.picList());
        write(r + "inter/loading/data.bin", loading.data());
        png(r + "inter/loading/zhujue1.png", 16, 24, 0xe0a030);
        png(r + "inter/loading/progress_b.png", 200, 8, 0x30c030);
        png(r + "inter/state/fongyin.png", 16, 16, 0x8080ff);
        png(r + "inter/state/sleep.png", 16, 16, 0x4040a0);
        png(r + "inter/state/posion.png", 16, 16, 0x40a040);
        png(r + "inter/state/angry.png", 16, 16, 0xff4040);
        png(r + "logo/b/hn/logo1.png", 120, 60, 0x2060c0);
        png(r + "logo/b/hn/logo2.png", 120, 60, 0xc06020);
        // main menu: cover, 7 stacked labels, arrow, the scroll's roller, edge and middle tile
        png(r + "inter/mainMenu/b/cover2.png", 240, 320, 0x604830);
        png(r + "inter/mainMenu/b/font.png", 96, 7 * 20, 0xf0e0a0);
        png(r + "inter/mainMenu/b/arrow.png", 10, 14, 0xffd040);
        png(r + "inter/mainMenu/b/scroll1.png", 10, 40, 0x804020);
        png(r + "inter/mainMenu/b/scroll2.png", 6, 34, 0xa06030);
        png(r + "inter/mainMenu/b/scroll3.png", 16, 30, 0xe8d8b0);
        png(r + "inter/button/ok.png", 30, 16, 0x40a040);
        png(r + "inter/button/back.png", 30, 16, 0xa04040);
        png(r + "inter/button/menu.png", 30, 16, 0x4060a0);
        png(r + "inter/button/shop.png", 30, 16, 0xa0a040);
        // frames and panels
        png(r + "inter/cornerS.png", 8, 8, 0x806040);
        png(r + "inter/barCorner.png", 6, 6, 0x604020);
        png(r + "inter/frame/b/bg1.png", 240, 320, 0x302820);
        png(r + "inter/frame/b/bg2.png", 240, 320, 0x283040);
        png(r + "inter/frame/b/bg3.png", 240, 320, 0x203028);
        png(r + "inter/HpMp.png", 16, 8, 0xd04060);
        palettePng(r + "inter/angry.png", 16, 8, 0xffe800);
        png(r + "inter/number/numValue.png", 60, 8, 0xffffff);
        png(r + "inter/number/numHp.png", 60, 9, 0x40ff40);
        png(r + "inter/number/numMp.png", 60, 9, 0x4080ff);
        png(r + "inter/number/numHurt.png", 60, 9, 0xff4040);
        png(r + "inter/divideCorner.png", 16, 6, 0xc0a060);
        png(r + "inter/cursor.png", 8, 8, 0xffff00);
        png(r + "inter/battle/arrow.png", 10, 10, 0xff8000);
        // the map's sliding menu: 6 stacked labels, its edges and tiles, the selection frames
        png(r + "menu/text_b.png", 64, 6 * 20, 0xf0e0a0);
        png(r + "menu/top.png", 58, 10, 0x806040);
        png(r + "menu/bottom.png", 58, 10, 0x806040);
        png(r + "menu/border.png", 6, 20, 0x604020);
        png(r + "menu/bg1.png", 20, 20, 0x403020);
        png(r + "menu/bg2.png", 20, 20, 0x504030);
        for (int i = 1; i <= 3; i++)
            png(r + "menu/select" + i + ".png", 12, 12, 0xffd040 - i * 0x100000);
        png(r + "cg/lose.png", 200, 150, 0x400000);
        argbPng(r + "mapeffect/night.png", 16, 16, 0x90000030);  // see-through: the map shows darkened
        String[] music = {"town", "maze", "battle", "win", "lose"};
        for (int i = 0; i < music.length; i++)
            write(r + "sound/" + music[i] + ".mid", midi());
        // the payment information PayInfo prints: billing id, CP id, number of charge points
        write("/pay/hn/w.w", new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 17});
    }

    /** A bit stream as BitReader reads it: LSB first, 12-bit sign-magnitude, int-length UTF-8 strings. */
    static class Bits
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, used;

        Bits bits(int v, int n)
        {
            for (int i = 0; i < n; i++)
            {
                current |= ((v >>> i) & 1) << used;
                if (++used == 8)
                {
                    out.write(current);
                    current = 0;
                    used = 0;
                }
            }
            return this;
        }

        Bits bool(boolean b) { return bits(b ? 1 : 0, 1); }
        Bits b(int v) { return bits(v & 0xff, 8); }
        Bits s12(int v) { return bits(v < 0 ? 0x800 | -v : v, 12); }
        Bits sh(int v) { return bits(v & 0xffff, 16); }
        Bits i32(int v) { return bits(v, 32); }

        Bits str(String s)
        {
            try
            {
                byte[] d = s.getBytes("UTF-8");
                i32(d.length);
                for (int i = 0; i < d.length; i++)
                    b(d[i]);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            return this;
        }

        /** A link to another node of an event record: bool has, [byte node]; -1 = none. */
        Bits link(int node)
        {
            bool(node >= 0);
            if (node >= 0)
                b(node);
            return this;
        }

        byte[] data()
        {
            if (used > 0)
                out.write(current);
            used = 0;
            current = 0;
            return out.toByteArray();
        }
    }

    /**
     * A sprite sheet (picList.bin + data.bin, SpriteSheet.load): images, clips cut from them, one piece per
     * clip anchored at its bottom centre, one frame per piece, and animations made of frames.
     */
    static class Sheet
    {
        java.util.List<String> images = new java.util.ArrayList<String>();
        java.util.List<int[]> clips = new java.util.ArrayList<int[]>();
        java.util.List<int[]> animations = new java.util.ArrayList<int[]>();

        int image(String name)
        {
            images.add(name);
            return images.size() - 1;
        }

        /** A clip of image img, drawn with its bottom centre at the anchor; returns its frame index. */
        int figure(int img, int x, int y, int w, int h)
        {
            return clip(img, x, y, w, h, -w / 2, -h);
        }

        /** A clip drawn at (dx, dy) from the anchor; returns its clip (= piece = frame) index. */
        int clip(int img, int x, int y, int w, int h, int dx, int dy)
        {
            clips.add(new int[] {img, x, y, w, h, dx, dy});
            return clips.size() - 1;
        }

        /** An animation of the given frames, each shown for delay ticks; returns its index. */
        int animation(int[] frames, int delay)
        {
            int[] a = new int[frames.length * 2];
            for (int i = 0; i < frames.length; i++)
            {
                a[2 * i] = frames[i];
                a[2 * i + 1] = delay;
            }
            animations.add(a);
            return animations.size() - 1;
        }

        byte[] picList()
        {
            Bits b = new Bits().s12(images.size());
            for (int i = 0; i < images.size(); i++)
                b.str(images.get(i));
            return b.data();
        }

        byte[] data()
        {
            Bits b = new Bits().s12(clips.size());
            for (int i = 0; i < clips.size(); i++)
            {
                int[] c = clips.get(i);
                b.b(c[0]).b(c[1]).b(c[2]).b(c[3]).b(c[4]);
            }
            b.s12(0).s12(0).s12(0).s12(0);  // no rectangles, boxes, sub-parts or sub-part lists
            b.sh(clips.size());
            for (int i = 0; i < clips.size(); i++)
            {
                int[] c = clips.get(i);
                b.bool(true).s12(i).s12(c[5]).s12(c[6]).b(0);
            }
            b.s12(clips.size());
            for (int i = 0; i < clips.size(); i++)
                b.b(1).sh(i).bool(false);
            b.s12(animations.size());
            for (int i = 0; i < animations.size(); i++)
            {
                int[] a = animations.get(i);
                b.b(a.length / 2);
                for (int k = 0; k < a.length; k += 2)
                    b.s12(a[k]).b(a[k + 1]);
            }
            return b.data();
        }
    }

    static void write(String path, byte[] data) throws IOException
    {
        File f = new File(root + path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** A PNG of one flat colour. */
    static void png(String path, int w, int h, int rgb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        save(path, img);
    }

    /** A PNG of one colour with alpha (0xAARRGGBB). */
    static void argbPng(String path, int w, int h, int argb) throws IOException
    {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, argb);
        save(path, img);
    }

    /** A palette PNG (with a PLTE chunk) of one flat colour, for PngPatcher. */
    static void palettePng(String path, int w, int h, int rgb) throws IOException
    {
        byte[] r = {(byte) (rgb >> 16), 0};
        byte[] g = {(byte) (rgb >> 8), 0};
        byte[] b = {(byte) rgb, 0};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, g, b));
        save(path, img);
    }

    static void save(String path, BufferedImage img) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        write(path, out.toByteArray());
    }

    /** An empty standard MIDI file: format 0, one track holding only its end. */
    static byte[] midi()
    {
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0};
    }
}
