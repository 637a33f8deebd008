/*
 * Reads billing numbers from a bundled resource and builds an info string from them. When that
 * fails, both the id and the info fall back to "NOFILE". The resource holds three big-endian ints,
 * read as a charge id, a CP id and a charge point count. encodeA and encodeB pass their byte to
 * hash as text, together with fixed keys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PayInfo
{
    private static final String keyA      = String.valueOf(555010005);
    private static final String keyB      = String.valueOf("55501000");
    /**
     * Set as soon as the first int is read, so a read that fails later can leave it set; the
     * constructor then overwrites it with "NOFILE".
     */
    private String              gameId    = null;
    private String              gameInfo  = null;
    private static String gameTitle = "魔法波动拳";
    static {
        String []FileType = { "原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它" };
        StringBuffer BUFF = new StringBuffer();
        BUFF.append("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^");
        BUFF.append("完全退出游戏,然后游戏->").append(gameTitle);
        BUFF.append("->右软键更多->权限->信息功能->选择'每次询问',");
        BUFF.append("再重新打开'").append(gameTitle).append("'就可以付费,并进行游戏.^");
        BUFF.append("本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650");
        BUFF.toString();
    }
    public PayInfo() {
        // This local shadows the field, and only a non-null result is copied into the field.
        String gameInfo = readGameInfo();
        if (gameInfo != null) {
            this.gameInfo = gameInfo;
        }
        else {
            this.gameId   = "NOFILE";
            this.gameInfo = "NOFILE";
        }
        System.out.println("GAMEID:"+gameId);
        System.out.println("GAME info:"+this.gameInfo);
    }
    /**
     * 获取计费ID,CPID,计费点
     */
    private String readGameInfo() {
        String gameInfo    = null;
        InputStream       inputStream = this.getClass().getResourceAsStream("/pay/hn/w.w");
        // Built before the null check, but read only when the stream exists.
        DataInputStream   dis         = new DataInputStream(inputStream);
        int               gameId_;    //计费ID
        int               cpId;       //CPID
        int               chargePoint;//计费点数
        if (inputStream != null) {
            try {
                //计费ID
                gameId_     = dis.readInt();
                gameId      = String.valueOf(gameId_);
                //CPID
                cpId        = dis.readInt();
                //计费点数
                chargePoint = dis.readInt();
                // For the values 100, 200 and 3, this gives "G100W200PS3".
                gameInfo    = "G"+gameId_+"W"+cpId+"PS"+chargePoint;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    // Closing the wrapper also closes the resource stream.
                    dis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            System.out.println("w.w is null");
        }
        return gameInfo;
    }
    /**
     * 编码1
     */
    public final byte encodeA(byte data) {
        return hash(keyA, "J 236", String.valueOf(data));
    }
    /**
     * 编码2
     */
    public final byte encodeB(byte data) {
        return hash(keyB, "X 817", String.valueOf(data));
    }
    // no encoding is applied; always 0
    private byte hash(String key, String key2, String data) {
        return 0;
    }

}
