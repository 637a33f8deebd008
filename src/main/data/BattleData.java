import java.io.IOException;

/** Battle data files under /resources/version2/hn/ (see MakeData). */
class BattleData extends MakeData
{
    static void make() throws IOException
    {
    }
}
