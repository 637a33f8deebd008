/*
 * Shared instance that shows one pending event at a time as a modal overlay: a text page in the
 * message box (mode 0), or a choice or input list in the shared choice dialog (modes 1 and 2). A
 * show method stores the event and fills the box, handleKeys and paint drive whichever box the
 * mode selects, and update hands the result back to the stored event once that box closes. clear
 * drops the stored events but leaves the mode and boxes as they are.
 */
package unnamed;

import event.ActionGroup;
import event.OptionEvent;
import event.TaskEvent;

import javax.microedition.lcdui.Graphics;

public final class OverlayManager {
	private int mode;

	private static OverlayManager instance = new OverlayManager();

	private TaskEvent pendingPage;

	private OptionEvent pendingChoice;

	private ActionGroup pendingInput;

	private MessageBox textBox;

	private ChoiceDialog choiceBox;

	public static OverlayManager getInstance() {
		return OverlayManager.instance;
	}

	public OverlayManager() {
		this.textBox = new MessageBox();
		this.choiceBox = new ChoiceDialog();
	}

	public final void showPage(TaskEvent page) {
		this.pendingPage = page;
		this.textBox.setText(page.getMessage());
		this.mode = 0;
	}

	public final void showChoice(OptionEvent choice) {
		this.pendingChoice = choice;
		this.choiceBox.show(choice.getLabel(), choice.getOptions());
		this.mode = 1;
	}

	public final void showInput(ActionGroup input) {
		this.pendingInput = input;
		this.choiceBox.show(input.getName(), input.getLabels());
		this.mode = 2;
	}

	/**
	 * Active while any pending event is held, whatever the mode; showing a new event does not
	 * clear the other stored events.
	 */
	public final boolean isActive() {
		return this.pendingPage != null || this.pendingChoice != null || this.pendingInput != null;
	}

	public final void clear() {
		this.pendingPage = null;
		this.pendingChoice = null;
		this.pendingInput = null;
	}

	/**
	 * In page mode any event closes an open text box; in list modes confirm closes the dialog and
	 * up or down move the selection.
	 */
	public final void handleKeys(int events) {
		if (this.mode == 0) {
			if (this.textBox.isOpen()) {
				this.textBox.close();
			}
		} else {
			if ((events & (KeyCodes.CONFIRM | KeyCodes.FIRE)) != 0) {
				this.choiceBox.close();
			} else if ((events & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0) {
				this.choiceBox.selectPrevious();
			} else if ((events & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0) {
				this.choiceBox.selectNext();
			}
		}
	}

	public final void paint(Graphics g) {
		if (this.mode == 0) {
			this.textBox.drawText(g);
		} else {
			this.choiceBox.paint(g);
		}
	}

	public final void update() {
		if (this.isActive()) {
			if (this.mode == 0) {
				this.textBox.update();
				if (this.textBox.isClosed()) {
					// The pending event stays stored after its callback; only clear releases it.
					this.pendingPage.finish();
					return;
				}
			} else if (this.mode == 1) {
				this.choiceBox.update();
				if (this.choiceBox.isClosed()) {
					// The dialog's selected index is handed to the stored event as the chosen
					// option.
					this.pendingChoice.onSelect(this.choiceBox.getSelectedIndex());
					return;
				}
			} else if (this.mode == 2) {
				this.choiceBox.update();
				if (this.choiceBox.isClosed()) {
					this.pendingInput.runAction(this.choiceBox.getSelectedIndex());
					return;
				}
			}
		}
	}
}
