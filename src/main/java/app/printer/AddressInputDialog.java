/*
 * Collects an IPv4 address and a TCP port from two text fields, prefilled from the constructor
 * arguments, and checks them when the confirm button is tapped. Invalid input only shows a short
 * toast and leaves the dialog open. Valid input goes to the registered AddressListener, if there
 * is one, and then the dialog closes.
 */
package app.printer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class AddressInputDialog extends AlertDialog implements View.OnClickListener {

    public interface AddressListener {
        void onAddressInput(String ip, int port);
    }

    public EditText ipEditText;
    public EditText portEditText;

    public AddressListener listener;

    public AddressInputDialog(Context context, String ip, int port) {
        super(context);

        View view = LayoutInflater.from(context).inflate(LayoutIds.addressDialogLayout, null, false);

        ipEditText = view.findViewById(ViewIds.ipAddressInputId);
        portEditText = view.findViewById(ViewIds.portInputId);
        ipEditText.setText(ip);
        portEditText.setText(String.valueOf(port));
        final View btn = view.findViewById(ViewIds.confirmButtonId);
        btn.setOnClickListener(this);
        this.setView(view);
    }

    public AddressInputDialog setListener(AddressListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        String ip = ipEditText.getText().toString().trim();
        // Falls back to 9100 when the field is empty or not an integer, so a blank port field is
        // accepted as 9100 instead of being rejected.
        int port = 9100;
        try {
            port = Integer.parseInt(portEditText.getText().toString().trim());
        } catch (Exception ignored) {
        }

        final String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        final boolean isIp = ip.length() > 0 && Pattern.matches(regex, ip);
        final boolean isValidPort = port > 0 && port < 65536;

        if (!isIp) {
            Toast.makeText(getContext(), StringIds.invalidIpMessage, Toast.LENGTH_SHORT).show();
        } else if (!isValidPort) {
            String msg = getContext().getString(StringIds.invalidPortMessage);
            // The resource text is formatted with the bounds 1 and 65535. For example, "70000"
            // parses but fails isValidPort and ends up here.
            msg = String.format(msg, "1", "65535");
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            if (listener != null) {
                listener.onAddressInput(ip, port);
            }
            // The dialog closes only on valid input, after the listener has run; a null listener
            // still closes it.
            dismiss();
        }
    }

}
