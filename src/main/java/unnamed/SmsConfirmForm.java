/*
 * Shows a payment confirmation form and blocks the calling thread until the user cancels or a
 * background send finishes. confirm() puts the form on screen, builds the price text from count,
 * then polls finished every 500 ms; commandAction either cancels or starts run() on a new thread,
 * which sends through PayInfo and sets finished. The finished and sending flags carry the outcome
 * back to confirm, so confirm should not run on the thread that delivers commands, or
 * commandAction could never end the wait.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * 确认提示的实现.
 */
public final class SmsConfirmForm extends Form implements Runnable, CommandListener
{
	private Command confirmCommand = new Command("确定", Command.OK, 1);
	private Command cancelCommand = new Command("取消", Command.CANCEL, 1);

	private Canvas canvas;
	private MIDlet midlet;

	private PayInfo sender;
	private int codeIndex;
	private int count;

	private boolean finished;
	private boolean sending;

	private StringItem infoItem = new StringItem(null, null);

	/** Payment codes, selected by codeIndex. */

	private byte[] codes = { 31, 16, 35, 26, 11, 13, 34, 27, 32, 29,
		30, 26, 18, 22, 20, 25, 10 };


	public SmsConfirmForm(MIDlet mid, Canvas parent)
    {
	 	super("支付提示");
		this.midlet = mid;
		this.canvas = parent;
		this.sender = new PayInfo();
		addCommand(confirmCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}
	// End of SmsConfirmForm constructor definition.



	public final boolean confirm(String desc, int i, int price, int count)
    {
		// sending starts true, so confirm reports success unless cancel or a failed send clears
		// it.
		finished = false;
		sending = true;

		this.codeIndex = i;
		this.count = count;
		// One message per two units of count: count 5 gives 2 messages at 2 each.
		int doubleCount = count / 2;
		int singleCount = 0;
		StringBuffer sb;

		Display.getDisplay(midlet).setCurrent(this);
	 	// The item is appended on each call and removed by deleteAll before returning, so repeated
	 	// calls do not stack it.
	 	append(infoItem);

		sb = new StringBuffer();
		sb.append(desc);
		sb.append(",本次发送共计发送");
		sb.append(doubleCount + singleCount);
		sb.append("条短信秘籍(");
		if (doubleCount > 0)
		{
			sb.append("2元/条，共发");
			sb.append(doubleCount);
			sb.append("条");
		}

		if (singleCount > 0)
		{
			if (doubleCount > 0)
				sb.append(',');
			sb.append("1元/条，共发");
			sb.append(singleCount);
			sb.append("条");
		}

		sb.append("，不含通信费)");
		infoItem.setText(sb.toString());

		// wait until the sending thread or the cancel command finishes
		while (!finished)
		{
		 	try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ex)
			{
			 	ex.printStackTrace();
			}
		}
		deleteAll();
		Display.getDisplay(midlet).setCurrent(canvas);
		// True only when the user confirmed and no message failed twice.
		return sending;
	}
	// End of confirm() method definition.

    public final void commandAction(Command c, Displayable d)
	{
	  // Clearing sending also stops run's loops before the next message.
	  if (c == cancelCommand)
	  {
		  finished = true;
		  sending = false;
	  } else if (c == confirmCommand)
	  {
		infoItem.setText("支付中，请稍候");
		new Thread(this).start();
	  }
	} // End of commandAction()方法.



	public final void run()
    {
		int i;
		int doubleCount = count / 2;
	 	int singleCount = 0;

		// each message is retried once before sending stops
		for (i = 0; i < doubleCount; i++)
		{
		  if (!sending)
		  	break;
		  // A nonzero result counts as failure; the message is retried once, and a second failure
		  // stops sending.
		  if (sender.encodeA(codes[codeIndex]) != 0)
		  {
			 if (sender.encodeA(codes[codeIndex]) != 0)
		   		sending = false;
			else
				append("第" + 1 + "条短信发送成功");
		  }
		  else
			append("第" + 1 + "条短信发送成功");
		}

		for (i = 0; i < singleCount; i++)
		{
		  if (!sending)
		    break;
		  if (sender.encodeB(codes[codeIndex]) != 0)
		  {
	         if (sender.encodeB(codes[codeIndex]) != 0)
	           sending = false;
			else
				append("第" + 1 + "条短信发送成功");
		  }
		  else
		 	append("第" + 1 + "条短信发送成功");
		}
		// Set whether sending succeeded or not, which releases the wait in confirm.
		finished = true;
	}
	// End of run() method definition.
}
// End of SmsConfirmForm class definition.
