import java.io.IOException;

/** World data files under /resources/version2/hn/ (see MakeData). */
class WorldData extends MakeData
{
    static void make() throws IOException
    {
    }
}
