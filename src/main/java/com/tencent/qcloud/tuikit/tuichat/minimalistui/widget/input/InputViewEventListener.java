/*
 * Serves as one listener type for several InputView hooks, choosing the handler from the kind
 * fixed at construction. onCall ignores kind and always calls handleCall. onEvent maps kinds 1
 * through 7 to the matching static InputView handler, and any other value, including 0, hides the
 * soft input.
 */
package com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input;

public final class InputViewEventListener implements InputView.Callback, InputView.InputMachineEvent {
    public final int kind;
    public final InputView inputView;

    /**
     * Both fields are final, so an instance always dispatches to the same handler on the same
     * view; a different behaviour needs a new listener.
     */
    public InputViewEventListener(InputView inputView, int kind) {
        this.kind = kind;
        this.inputView = inputView;
    }

    @Override
    public void onCall() {
        InputView.handleCall(inputView);
    }

    @Override
    public void onEvent() {
        switch (kind) {
            case 1:
                InputView.onInputEventKind1(inputView);
                break;
            case 2:
                InputView.onInputEventKind2(inputView);
                break;
            case 3:
                InputView.onInputEventKind3(inputView);
                break;
            case 4:
                InputView.onInputEventKind4(inputView);
                break;
            case 5:
                InputView.onInputEventKind5(inputView);
                break;
            case 6:
                InputView.onInputEventKind6(inputView);
                break;
            case 7:
                InputView.onInputEventKind7(inputView);
                break;
            default:
                inputView.hideSoftInput();
                break;
        }
    }
}
