package event;

import garredor.GarreDorMidlet;
import unnamed.GameDatabase;
import unnamed.SaveFile;

public final class PurchaseEvent extends GameEvent
{
    private byte successIndex = -1;
    private byte failureIndex = -1;
    private String output;
    private int attributeIndex, multiplier, tolerance;
    private GameEvent success;
    private GameEvent failure;

    public PurchaseEvent(String description, int targetStatIndex, int affectedStatIndex, int actionPower)
    {
        this.output = description;
        this.attributeIndex = targetStatIndex;
        this.multiplier = affectedStatIndex;

        this.tolerance = actionPower;
    }

    public void setFailure(GameEvent desc)
    {
        this.failure = desc;

    }

    public void setSuccess(GameEvent desc)
    {
        this.success = desc;

    }

    public void setFailureIndex(byte indexA)
    {
        failureIndex = indexA;
    }

    public void setSuccessIndex(byte byte1)
    {
        successIndex = byte1;

    }

    public final void link(GameEvent[] pA)
    {
        if (successIndex != -1)
        {
            this.success = pA[successIndex];
        }

        if (failureIndex != -1)
        {
            this.failure = pA[failureIndex];
        }
    }

    public final void execute()
    {
        if (GarreDorMidlet.buy(this.output, this.attributeIndex, this.multiplier, this.tolerance))
        {
            if (this.attributeIndex == 0)
            {
                GameDatabase.getInstance().enablePause();
                SaveFile.getInstance().saveSelected();
            }

            if (this.success != null)
                success.execute();

        } else if (this.failure != null)
        {
            failure.execute();
        }
    }
}
