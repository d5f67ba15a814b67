/*
 * Runs the Bluetooth lobby for a two-player game: one device hosts by listening on an RFCOMM
 * service (ListenTask), and the other scans for nearby devices, shows them on a ring around a
 * ripple, and connects to the one tapped (ConnectTask), bonding it first if needed. Both sides
 * then exchange FIRST_CALL messages as Gson JSON; the joiner draws the toss and sends the host its
 * turn. After that the socket is stored in SocketHolder and startGame opens GamePlayActivity. The
 * tasks run on a thread pool and read the flags listening, awaitingReply and cancelled, which the
 * close buttons, Back and the CountDownTimer (120 s for hosting, 30 s for discovery) clear. When
 * Bluetooth is off, pendingRequest records whether create or join asked to enable it, and
 * onActivityResult resumes that flow.
 */
package com.selrivio.threemenmorris.view.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.threemenmorris.R;
import app.session.Logger;
import app.session.GameDataStore;
import app.session.AsyncExecutors;
import ui.TextStyler;
import analytics.Analytics;
import bluetooth.SocketHolder;
import com.selrivio.threemenmorris.model.BluetoothGameData;
import com.selrivio.threemenmorris.model.GameMode;
import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.Turn;
import com.google.android.gms.ads.AdView;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;

public class BluetoothActivity extends BaseActivity {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static String TAG = "BluetoothActivity";
    RelativeLayout bluetoothLayout;
    RelativeLayout optionLayout;
    TextView createGroupView;
    TextView changeNameView;
    TextView joinGroupView;
    TextView leaderboardView;
    TextView warningText;
    /**
     * Socket accepted by ListenTask on the host side; closeSocket closes it before SocketHolder's
     * socket.
     */
    BluetoothSocket connectedSocket;
    RelativeLayout createRoomLayout;
    BluetoothAdapter bluetoothAdapter;
    String opponentName;
    String localName;
    private RippleBackground createRipple;
    /**
     * Loop condition of the accept loop in ListenTask; the mode 1 timer, the create close button
     * and Back clear it.
     */
    boolean listening = false;
    /**
     * Loop condition of ConnectTask's wait for the host's reply; connectToDevice sets it just
     * before starting the task.
     */
    boolean awaitingReply = false;
    /**
     * Device whose bond was requested; the discovery receiver watches bond-state broadcasts for
     * its address, and onResume restarts discovery while it is set.
     */
    BluetoothDevice pendingBondDevice = null;
    /**
     * This player's turn from the toss; the joiner draws it, the host takes it from the joiner's
     * second message, and startGame sends it as user_position.
     */
    private Turn localTurn;
    /**
     * Keeps startDiscovery from starting a second scan and receiver; startTimer mode 2 sets it,
     * and the timer's end and connectToDevice clear it.
     */
    private boolean discovering;
    BroadcastReceiver discoveryReceiver;
    /**
     * Bonded devices keyed by address; whether a tapped device is in here decides between
     * connecting at once and requesting a bond.
     */
    Map<String, BluetoothDevice> pairedDevices;
    /**
     * Which flow asked to enable Bluetooth: 3 for create, 2 for join; onActivityResult reads it,
     * since both requests use request code 1.
     */
    int pendingRequest = 0;
    BluetoothSocket acceptedSocket = null;
    EditText nameEditText;
    TextView updateNameView;
    ImageView editCloseView;
    private AdView adView;
    BluetoothDevice selectedDevice;
    /**
     * Discovered devices in arrival order, capped at eight by the receiver;
     * refreshDeviceList(null) rebuilds the ring from it.
     */
    ArrayList<BluetoothDevice> deviceList;
    RelativeLayout joinRoomLayout;
    RelativeLayout deviceListLayout;
    RelativeLayout nameEditLayout;
    CountDownTimer timer;
    /**
     * Addresses already listed, so a device reported again by a later broadcast is not added to
     * deviceList twice.
     */
    Map<String, BluetoothDevice> discoveredDevices;
    private LayoutInflater inflater;
    /**
     * Host-side server socket; the timer, the close button and the accept loop close it so that a
     * blocked accept() returns.
     */
    BluetoothServerSocket serverSocket;
    /**
     * Set by the create close button and Back; ListenTask checks it right after accept and gives
     * up. The create and join clicks reset it.
     */
    boolean cancelled = false;
    private RippleBackground joinRipple;
    /**
     * Streams of the current socket, shared by whichever task is running, with no lock between
     * them.
     */
    private InputStream inputStream;
    OutputStream outputStream;

    /**
     * Inflates a row showing the device name, where a tap calls connectToDevice, and places it on
     * a circle around joinRipple by its index in deviceListLayout.
     */
    private void addDeviceView(final BluetoothDevice device){
        deviceListLayout.bringToFront();
        View view =  inflater.inflate(R.layout.device_view, null);
        TextView textView = view.findViewById(R.id.tv_device);
        textView.setText(device.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToDevice(device);
            }
        });
        // Read before addView so the first row gets index 0 and angle 0; index 8 wraps to 0 again
        // because 45*8 = 360.
        final int childCount = deviceListLayout.getChildCount();
        deviceListLayout.addView(view);
        view.setX(4);
        // place each device view on a circle around the join ripple, 45 degrees apart
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs in the posted runnable so the view and ripple sizes come from a finished
                // layout. The radius is half the ripple width on both axes. Index 0 (angle 0)
                // gives x = w/2 + w/2 = w and y = rippleY + h/2, the circle's right point.
                int x =  (int) (joinRipple.getWidth()/2 + joinRipple.getWidth()/2*Math.cos(Math.toRadians(45*childCount%360)));
                int y = (int) (joinRipple.getY()+joinRipple.getHeight()/2 + joinRipple.getWidth()/2*Math.sin(Math.toRadians(45*childCount%360)));
                // The expression groups as (45*childCount)%360. Each case pulls the row inward
                // from its circle point: at 0 it moves left by the full row width and up by half
                // its height, so the row's right edge meets the point; at 180 only y moves.
                switch (45*childCount%360) {
                    case 0:
                        x = x-view.getWidth();
                        y= y - view.getHeight()/2;
                        break;case 45:
                    x = x-view.getWidth()*3/4;
                    y= y - view.getHeight()*3/4;
                    break;
                case 90:
                    x = x-view.getWidth()/2;
                    y= y - view.getHeight();
                    break;
                case 135:
                    x = x-view.getWidth()/4;
                    y= y - view.getHeight()*3/4;
                    break;
                case 180:
                    y= y - view.getHeight()/2;
                    break;
                case 225:
                    x = x-view.getWidth()/4;
                    y= y - view.getHeight()/4;
                    break;
                case 270:
                    x = x-view.getWidth()/2;
                    view.setX(x);
                    view.setY(y);
                    view.setVisibility(View.VISIBLE);
                    return;
                case 315:
                    x = x-view.getWidth()*3/4;
                    y= y - view.getHeight()/4;
                    break;
            }

                view.setX(x);
                view.setY(y);
                view.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Only one socket is closed: connectedSocket if it is set, otherwise the shared
     * SocketHolder.socket. Errors are logged, not thrown.
     */
    private void closeSocket(){
        try {
            if(connectedSocket != null) {
                connectedSocket.close();
            } else if(SocketHolder.INSTANCE.getSocket() != null){
                SocketHolder.INSTANCE.getSocket().close();
            }
        }catch (IOException e) {
            Logger.INSTANCE.logException(TAG,e);
        }catch (Exception e) {
            Logger.INSTANCE.logException(TAG,e);
        }
    }

    /**
     * Clears the rows and both discovery collections and forgets a pending bond, so a later bond
     * broadcast no longer starts connectToDevice for that device.
     */
    private void resetDeviceList(){
        deviceListLayout.removeAllViews();
        discoveredDevices = new HashMap<>();
        deviceList = new ArrayList<>();
        pendingBondDevice = null;
    }

    /**
     * Swaps the main layout for the name editor, prefilled with localName; both buttons return to
     * the main layout.
     */
    private void showNameEditor(){
        try {
            nameEditLayout.setVisibility(View.VISIBLE);
            bluetoothLayout.setVisibility(View.GONE);
            nameEditText.setText(localName);
            updateNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty or missing input keeps the old name, so localName never becomes an
                    // empty string here.
                    if(nameEditText.getText() != null && !nameEditText.getText().toString().equals("")) {
                        localName = nameEditText.getText().toString();
                        // The adapter name is what nearby devices see in discovery, and the stored
                        // name is what onCreate loads first next time.
                        bluetoothAdapter.setName(localName);
                        GameDataStore.INSTANCE.setUserName(BluetoothActivity.this, localName);
                    }
                    nameEditLayout.setVisibility(View.GONE);
                    bluetoothLayout.setVisibility(View.VISIBLE);
                }
            });
            editCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nameEditLayout.setVisibility(View.GONE);
                    bluetoothLayout.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Opens the Bluetooth career screen; a failure is logged and the lobby stays as it is.
     */
    private void openLeaderboard(){
        try {
            Intent i = new Intent(BluetoothActivity.this, BluetoothCareerActivity.class);
            startActivity(i);
        }catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Called only from a task's onPostExecute after a finished handshake, so localTurn and
     * opponentName hold the handshake's values. It first returns the lobby to its option screen,
     * so coming back from the game shows the menu.
     */
    private void startGame(){
        optionLayout.setVisibility(View.VISIBLE);
        createRoomLayout.setVisibility(View.GONE);
        createRipple.stopRippleAnimation();
        joinRoomLayout.setVisibility(View.GONE);
        joinRipple.stopRippleAnimation();
        resetDeviceList();
        Intent intent = new Intent(BluetoothActivity.this, GamePlayActivity.class);
        intent.putExtra("game_mode", GameMode.BLUETOOTH.id());
        intent.putExtra("game_type", GameType.TYPE_ONE.id());
        intent.putExtra("TOSS_ENABLED", true);
        intent.putExtra("user_position", localTurn.id());
        intent.putExtra("player_two_name", opponentName);
        // The game starts with zero beating points and with toss display enabled.
        intent.putExtra("beating_points", 0);
        startActivity(intent);
        Analytics.INSTANCE.logEvent("BluetoothGameStarted", "BluetoothGameStarted", "BluetoothGameStarted");
    }
    /**
     * Starts a connection to a tapped device, or to a device that has just bonded. A known bond
     * goes straight to ConnectTask; an unknown device gets a bond request, and the receiver calls
     * back here once it reports BOND_BONDED.
     */
    public void connectToDevice(BluetoothDevice device){
        if(discoveryReceiver != null) {
            // Unregistering ends list updates. Bond-state broadcasts are seen again only when
            // onResume re-runs startDiscovery while pendingBondDevice is set.
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
        discovering = false;
        // Must be true before ConnectTask starts, or its read loop ends before it reads anything.
        awaitingReply = true;
        if(pairedDevices == null) {
            pairedDevices = new HashMap<>();
        }
        // A device found by discovery that is already bonded is added here, so it connects
        // directly. This also covers the join flow from onActivityResult, which never fills
        // pairedDevices.
        if(device.getBondState() == BluetoothDevice.BOND_BONDED && !pairedDevices.containsKey(device.getAddress())) {
            pairedDevices.put(device.getAddress(),device);
        }

        if (pairedDevices != null && pairedDevices.containsKey(device.getAddress())) {
            selectedDevice = device;
            new ConnectTask().executeOnExecutor(AsyncExecutors.threadPool);
            pendingBondDevice = null;
        } else {
            pendingBondDevice = device;
            // pairing goes through the hidden createBond method
            try {
                Method createBond = device.getClass()
                        .getMethod("createBond", (Class[]) null);
                // createBond returns false when the bond cannot start; then no device is left
                // pending, and the user must tap again.
                boolean success = (Boolean) createBond.invoke(device, (Object[]) null);
                if(!success){
                    pendingBondDevice = null;
                }
            } catch (NoSuchMethodException e) {
                Logger.INSTANCE.logException(TAG, e);
                pendingBondDevice = null;
            } catch (InvocationTargetException e) {
                Logger.INSTANCE.logException(TAG, e);
                pendingBondDevice = null;
            } catch (IllegalAccessException e) {
                Logger.INSTANCE.logException(TAG, e);
                pendingBondDevice = null;
            }
        }


    }

    /**
     * Keeps the screen awake while hosting or waiting; failures are only logged.
     */
    void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * A non-null device appends one row; null clears the ring and redraws every device in
     * deviceList in order, so the angles come out the same.
     */
    public void refreshDeviceList(BluetoothDevice newDevice){
        if(newDevice != null){
            addDeviceView(newDevice);
        } else {
            deviceListLayout.removeAllViews();
            if(deviceList != null && deviceList.size() > 0){
                for (BluetoothDevice device:deviceList
                     ) {
                    addDeviceView(device);
                }
            }

        }
    }

    /**
     * Starts one discovery pass with a receiver that handles found devices and bond changes. The
     * !discovering guard keeps a repeated call from starting a second scan and timer.
     */
    public void startDiscovery(){
        try {
            if (!discovering){
                // Starting the mode 2 timer sets discovering; after 30000 ms it unregisters the
                // receiver, even if the radio is still scanning.
                startTimer(2,30000);
                bluetoothAdapter.startDiscovery();
                // Receives found devices and bond state changes.
                discoveryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            String action = intent.getAction();

                            // For ACTION_DISCOVERY_FINISHED this extra is absent, and that action
                            // matches neither branch below.
                            BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            //*** for bond state changed
                            if (pendingBondDevice != null && pendingBondDevice.getAddress().equals(newDevice.getAddress())) {
                                // When the requested bond completes, the device joins
                                // pairedDevices, so the call to connectToDevice takes the
                                // ConnectTask path rather than bonding again.
                                if (newDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    pairedDevices.put(newDevice.getAddress(), newDevice);
                                    // Returns so the device is not also added as a row;
                                    // connectToDevice has already unregistered this receiver.
                                    connectToDevice(newDevice);
                                    return;
                                } else if (newDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                    // Only a failed bond drops the device; while it is bonding
                                    // the BOND_BONDED broadcast is still to come.
                                    pendingBondDevice = null;
                                }
                            }

                            //******* for discovery
                            if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                                if(discoveredDevices == null) {
                                    discoveredDevices = new HashMap<>();
                                }
                                if(deviceList == null) {
                                    deviceList = new ArrayList<>();
                                }
                                // Caps the list at eight devices to match the eight 45-degree
                                // slots. At size 7 the next new device makes it 8, and every later
                                // broadcast returns here.
                                if(deviceList.size() > 7){
                                    return;
                                }

                                // A repeated address is not added to the collections again.
                                if(!discoveredDevices.containsKey(newDevice.getAddress())) {
                                    deviceList.add(newDevice);
                                    discoveredDevices.put(newDevice.getAddress(), newDevice);
                                }
                                // If the join screen has been closed, the receiver unregisters
                                // itself on its next matching broadcast.
                                if(joinRoomLayout.getVisibility() == View.VISIBLE){
                                    refreshDeviceList(newDevice);
                                } else if(discoveryReceiver != null) {
                                    unregisterReceiver(discoveryReceiver);
                                    discoveryReceiver = null;
                                }
                            }
                        }
                        catch (Exception e) {
                            Logger.INSTANCE.logException(TAG, e);
                        }
                    }
                };

                // Listens for found devices, bond changes and the end of discovery.
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(discoveryReceiver, filter);
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }

    }
    /**
     * Mode 1 is the 120 s hosting timeout and mode 2 the 30 s discovery window; only onFinish
     * acts, and onTick does nothing.
     */
    public void startTimer(final int mode,long millis){
        if(mode == 2){
            discovering = true;
        }
        // An earlier timer still running would fire on what this one started.
        cancelTimer();
        timer = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    if(mode == 1) {
                        // Clearing listening stops the accept loop from retrying, and closing the
                        // server socket makes a waiting accept() return.
                        listening = false;
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                        // Resets the join-side state too, then returns the UI to the option
                        // screen.
                        awaitingReply = false;
                        acceptedSocket = null;
                        joinRoomLayout.setVisibility(View.GONE);
                        createRipple.stopRippleAnimation();
                        createRipple.stopRippleAnimation();
                        resetDeviceList();
                        createRoomLayout.setVisibility(View.GONE);
                        optionLayout.setVisibility(View.VISIBLE);
                    } else if(mode == 2){
                        // Lets a later startDiscovery run again and stops the receiver.
                        discovering = false;
                        if(discoveryReceiver != null) {
                            unregisterReceiver(discoveryReceiver);
                            discoveryReceiver = null;
                        }
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.logException(TAG, e);
                }
            }
        }.start();
    }


    /**
     * Lets the screen sleep again; onStop calls it.
     */
    void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Safe to call when no timer was started; cancelling keeps onFinish from running.
     */
    public void cancelTimer(){
        try {
            if(timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }
    }

    /**
     * Host side of the handshake. It makes the device discoverable, accepts one client, reads the
     * joiner's FIRST_CALL, answers with the local name, then reads the joiner's second message,
     * which carries this side's toss turn. The socket stays open only if all of that succeeds.
     */
    public class ListenTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        public void onPreExecute(){
            createRoomLayout.setVisibility(View.VISIBLE);
            createRipple.startRippleAnimation();
            Intent discoverableIntent = new
                    Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // 2*60 = 120 seconds of discoverability, matching the 2*60*1000 = 120000 ms hosting
            // timer started next.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 2*60);
            BluetoothActivity.this.startActivity(discoverableIntent);
            BluetoothActivity.this.startTimer(1, 2*60*1000);
        }

        /**
         * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after it
         * on the UI thread.
         */
        boolean handshakeDone = false;


        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Set before the server socket opens, so the timer, the close button or Back can
                // end the wait.
                listening = true;
                // The UUID must match the one in ConnectTask for the joiner to reach this service.
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Example Games-board game",
                        UUID.fromString("15800f58-5ffe-11e4-aa15-123b93f75cba"));
                boolean success = false;
                while (listening) {
                    // accept() blocks until a client connects; when serverSocket is closed from
                    // elsewhere it throws IOException, which lands in the outer catch.
                    acceptedSocket = serverSocket.accept();
                    if(acceptedSocket != null){
                        listening = false;
                        connectedSocket = acceptedSocket;
                        // Closing the server socket after the first client means only one opponent
                        // is accepted; the accepted socket stays open.
                        serverSocket.close();
                        success = true;
                    }
                }
                // Stops the 120 s timer so its onFinish cannot tear down the layout during the
                // handshake.
                cancelTimer();
                if (success) {
                    // A close or Back that came during accept ends here, and finally closes the
                    // accepted socket because handshakeDone is still false.
                    if (cancelled) {
                        return null;
                    }

                    inputStream = connectedSocket.getInputStream();
                    outputStream = connectedSocket.getOutputStream();
                    SocketHolder.INSTANCE.setSocket(connectedSocket);
                    // Each message must arrive whole within one read of at most 1024 bytes,
                    // because the bytes of a single read are parsed as one JSON document.
                    byte[] buffer = new byte[1024];
                    boolean readPending = true;
                    int receivedCount = 0;
                    while (readPending) {
                        try {
                            receivedCount = inputStream.read(buffer);
                            // The end of the stream (-1) also ends the wait, as a failure.
                            if (receivedCount != 0) {
                                readPending = false;
                            } else {
                                handshakeDone =false;
                            }
                        } catch (IOException e) {
                            Logger.INSTANCE.logException(TAG, e);
                            break;
                        }

                    }
                    if (receivedCount > 0) {
                        // Copies only the bytes just read, so leftover bytes from the buffer are
                        // not decoded.
                        byte[] data = new byte[receivedCount];
                        for (int i = 0; i < receivedCount; i++) {
                            data[i] = buffer[i];
                        }
                        String jsonString = new String(data, "UTF-8");
                        Gson gson = new Gson();
                        BluetoothGameData gameData = gson.fromJson(jsonString, BluetoothGameData.class);
                        // Only a FIRST_CALL from an app with the same package name goes on;
                        // anything else leaves handshakeDone false and the socket is closed.
                        if (gameData != null && gameData.callCase() == BluetoothGameData.CallCase.FIRST_CALL && gameData.getAppPackage().equals(getPackageName())) {
                            localTurn = Turn.valueOf(gameData.getTossTurn());
                            opponentName = gameData.getPlayerName();
                            // The host's reply carries its name and success but no toss, because
                            // the joiner draws it.
                            gameData = new BluetoothGameData.Builder()
                                    .setCallCase(BluetoothGameData.CallCase.FIRST_CALL.id())
                                    .setSuccess(true)
                                    .setAppVersion("60")
                                    .setPlayerName(localName)
                                    .setAppPackage(getPackageName())
                                    .build();
                            jsonString = new Gson().toJson(gameData);
                            byte[] buf = jsonString.getBytes();
                            try {
                                outputStream.write(buf);
                                readPending = true;
                                // A read that fails leaves no count of the first message behind.
                                receivedCount = 0;
                                while (readPending) {
                                    try {
                                        receivedCount = inputStream.read(buffer);
                                        if (receivedCount != 0) {
                                            readPending = false;
                                        }
                                    } catch (IOException e) {
                                        Logger.INSTANCE.logException(TAG, e);
                                        break;
                                    }
                                }

                                // A second message has been read; it must also be a successful
                                // FIRST_CALL from the same package.
                                if (receivedCount > 0) {
                                    byte[] buffer1 = new byte[receivedCount];
                                    for (int i = 0; i < receivedCount; i++) {
                                        buffer1[i] = buffer[i];
                                    }
                                    jsonString = new String(buffer1, "UTF-8");
                                    gson = new Gson();
                                    gameData = gson.fromJson(jsonString, BluetoothGameData.class);

                                    if (gameData != null && gameData.isSuccess() && gameData.callCase() == BluetoothGameData.CallCase.FIRST_CALL && gameData.getAppPackage().equals(getPackageName())) {
                                        handshakeDone = true;
                                        // The joiner's second message holds the turn it drew for
                                        // the host, and it replaces anything read from the first
                                        // message.
                                        localTurn = Turn.valueOf(gameData.getTossTurn());
                                        return null;
                                    }
                                }
                            } catch (IOException e) {
                                Logger.INSTANCE.logException(TAG, e);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Reached when the server socket is closed during accept or when opening it fails;
                // the task then ends with no handshake.
                listening = false;
            } finally {
                // Only a finished handshake keeps the accepted socket open for the game.
                if (!handshakeDone && connectedSocket != null) {
                    try {
                        connectedSocket.close();
                    } catch (IOException e) {
                        Logger.INSTANCE.logException(TAG, e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){
            try {
                BluetoothActivity.this.createRipple.stopRippleAnimation();
                createRoomLayout.setVisibility(View.GONE);
                if(handshakeDone) {
                    startGame();
                } else {
                    optionLayout.setVisibility(View.VISIBLE);
                    createRoomLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
            optionLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Joining side of the handshake. It connects to selectedDevice, sends FIRST_CALL with the
     * local name, and waits for the host's reply. It then decides the toss and sends it back. The
     * socket is published to SocketHolder only after all of that succeeds.
     */
    public class ConnectTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        public void onPreExecute(){
            try {

                BluetoothActivity.this.joinRipple.stopRippleAnimation();
                BluetoothActivity.this.createRipple.startRippleAnimation();
                createRoomLayout.setVisibility(View.VISIBLE);
                joinRoomLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.GONE);
                resetDeviceList();
                if (discoveryReceiver != null) {
                    unregisterReceiver(discoveryReceiver);
                    discoveryReceiver = null;
                }


            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }

        }
        /**
         * Set only after the joiner's reply is written; onPostExecute reads it to decide whether
         * to start the game.
         */
        boolean handshakeDone = false;


        @Override
        protected Integer doInBackground(Integer... params) {
            BluetoothSocket connectorSocket = null;
            try {

                 // Uses the same service UUID as ListenTask on the host.
                 connectorSocket = selectedDevice.createRfcommSocketToServiceRecord(UUID.fromString("15800f58-5ffe-11e4-aa15-123b93f75cba"));
                // Blocks until the host accepts; a failure throws IOException, and finally closes
                // the socket.
                connectorSocket.connect();
                inputStream = connectorSocket.getInputStream();
                outputStream = connectorSocket.getOutputStream();
                // The opening FIRST_CALL carries the local name and no toss; the host answers with
                // its own.
                BluetoothGameData gameData = new BluetoothGameData.Builder()
                        .setPlayerName(localName)
                        .setAppVersion("60")
                        .setCallCase(BluetoothGameData.CallCase.FIRST_CALL.id())
                        .setSuccess(true)
                        .setAppPackage(getPackageName())
                        .build();
                String jsonString = new Gson().toJson(gameData);
                byte[] buffer = jsonString.getBytes();
                outputStream.write(buffer);
                byte[] readBuffer = new byte[1024];
                int receivedCount = 0;
                // This loop ends on the first non-empty read, at the end of the stream, on an
                // IOException, or when the close button or Back clears awaitingReply. That flag is
                // only seen between reads.
                while (awaitingReply) {
                    try {
                        receivedCount = inputStream.read(readBuffer);
                        if(receivedCount != 0) {
                            awaitingReply = false;
                        }
                    } catch (IOException e) {
                        Logger.INSTANCE.logException(TAG, e);
                        break;
                    }

                }

                // A count of 0 or -1, or a broken read, skips the handshake, so the socket is
                // closed in finally.
                if (receivedCount > 0) {
                    byte[] buffer1 = new byte[receivedCount];
                    for (int i = 0; i < receivedCount; i++) {
                        buffer1[i] = readBuffer[i];
                    }
                    jsonString = new String(buffer1, "UTF-8");
                    BluetoothGameData receivedData =  new Gson().fromJson(jsonString, BluetoothGameData.class);
                    // The host's reply must be a successful FIRST_CALL from the same package
                    // before the joiner draws the toss.
                    if(receivedData != null && receivedData.callCase() == BluetoothGameData.CallCase.FIRST_CALL && receivedData.isSuccess() && receivedData.getAppPackage().equals(getPackageName())) {
                        BluetoothGameData replyData = new BluetoothGameData.Builder()

                                .setAppVersion("60")

                                .setSuccess(true)
                                .setCallCase(BluetoothGameData.CallCase.FIRST_CALL.id())
                                .setAppPackage(getPackageName())
                                .build();
                        // The toss is drawn only when the host's reply has an app version.
                        // nextInt(100) gives 0 to 99, half of them even: 42 makes this side
                        // PLAYER_ONE and tells the host PLAYER_TWO, while 17 does the reverse.
                        if(receivedData.getAppVersion() != null){
                            SecureRandom random = new SecureRandom();
                            if(random.nextInt(100)%2 == 0){
                                    localTurn = Turn.PLAYER_ONE;
                                    replyData.setTossTurn(Turn.PLAYER_TWO.id());
                            } else {
                                    localTurn = Turn.PLAYER_TWO;
                                    replyData.setTossTurn(Turn.PLAYER_ONE.id());
                            }
                        }
                        jsonString = new Gson().toJson(replyData);
                        buffer = jsonString.getBytes();
                        outputStream.write(buffer);
                        // The host's name, from its reply, becomes player two's name in the game
                        // screen.
                        opponentName = receivedData.getPlayerName();
                        handshakeDone = true;
                        // Published only after the reply is written, so SocketHolder is given a
                        // socket with a finished handshake.
                        SocketHolder.INSTANCE.setSocket(connectorSocket);
                    }
                }
            } catch (IOException e) {
                Logger.INSTANCE.logException(TAG, e);
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            } finally {
                // The socket is closed only when the handshake failed. On success it stays open as
                // SocketHolder.socket for the game.
                if(!handshakeDone && connectorSocket != null) {
                    try {
                        connectorSocket.close();
                    } catch (IOException e) {
                        Logger.INSTANCE.logException(TAG, e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result){
            try {
                BluetoothActivity.this.createRoomLayout.setVisibility(View.GONE);
                BluetoothActivity.this.createRipple.stopRippleAnimation();
                if(handshakeDone){
                    startGame();
                } else {
                    optionLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }

        }


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(pendingRequest == 1) {
            if (resultCode == RESULT_OK) {
                optionLayout.setVisibility(View.GONE);
                // The branch for 1 does the same as the branch for 3, which the create click sets.
                new ListenTask().executeOnExecutor(AsyncExecutors.threadPool);
            }
        } else if(pendingRequest == 2) {
            if (resultCode == RESULT_OK) {
                optionLayout.setVisibility(View.GONE);
                joinRoomLayout.setVisibility(View.VISIBLE);
                joinRipple.startRippleAnimation();
                // Unlike the join click, this path does not load bonded devices; connectToDevice
                // adds a bonded device when it is tapped.
                deviceList = new ArrayList<>();
                startDiscovery();
            }
        } else if(pendingRequest == 3) {
            if (resultCode == RESULT_OK) {
                optionLayout.setVisibility(View.GONE);
                new ListenTask().executeOnExecutor(AsyncExecutors.threadPool);
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        listening = false;
        awaitingReply = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beating);

        Analytics.INSTANCE.logScreen("BluetoothModeScreen");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        adView = findViewById(R.id.adView);

        bluetoothLayout = findViewById(R.id.bluetooth_layout);
        joinRoomLayout = findViewById(R.id.join_room_layout);
        changeNameView = findViewById(R.id.change_name);
        changeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameEditor();
            }
        });
        createRoomLayout = findViewById(R.id.create_room_layout);
        deviceListLayout = findViewById(R.id.rl_bluetooth_devices);
        nameEditLayout  = findViewById(R.id.rl_name_edit);
        nameEditText = findViewById(R.id.et_name);
        nameEditText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.button_color), PorterDuff.Mode.SRC_ATOP);
        updateNameView = findViewById(R.id.tv_update);
        editCloseView = findViewById(R.id.edit_close);
        createRipple = findViewById(R.id.rb_create);
        joinRipple = findViewById(R.id.rb_join);
        try {
            getAdManager().showBannerAd(this, adView);
            inflater = getLayoutInflater();
            optionLayout = findViewById(R.id.bluetooth_option_layout);
            createGroupView = findViewById(R.id.create_group);
            joinGroupView = findViewById(R.id.join_group);
            leaderboardView = findViewById(R.id.leaderboard);
            TextStyler.INSTANCE.applyStyle(createGroupView, this);
            TextStyler.INSTANCE.applyStyle(changeNameView, this);
            TextStyler.INSTANCE.applyStyle(leaderboardView, this);
            TextStyler.INSTANCE.applyStyle(joinGroupView, this);
            leaderboardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLeaderboard();
                }
            });
            warningText = findViewById(R.id.warnning);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null) {
                createGroupView.setVisibility(View.GONE);
                joinGroupView.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
            }else {
                localName = GameDataStore.INSTANCE.getUserName(this);
                // The stored name comes first, then the adapter name, then the fallback "Not
                // Available".
                if(localName == null || localName.equals("")) {
                    localName = bluetoothAdapter.getName();
                }
                if(localName == null) {
                    localName = "Not Available";
                }
            }
        }catch (Exception e) {
            Logger.INSTANCE.logException(TAG, e);
        }

        // Each create click first closes any socket left from an earlier game and clears the list.
        createGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSocket();
                resetDeviceList();
                cancelled = false;
                // With Bluetooth on, hosting starts at once; otherwise the enable request is sent
                // and onActivityResult starts hosting when pendingRequest is 3.
                if (bluetoothAdapter.isEnabled()) {
                    optionLayout.setVisibility(View.GONE);
                    createRipple.startRippleAnimation();
                    new ListenTask().executeOnExecutor(AsyncExecutors.threadPool);
                }
                // Two separate checks; after the first branch runs, isEnabled is still true, so
                // only one path runs.
                if (!bluetoothAdapter.isEnabled()) {
                    pendingRequest = 3;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
                Analytics.INSTANCE.logEvent("CreateRoomClick", "CreateRoomClick", "CreateRoomClick");
            }
        });
        // Joining follows the same order as create, but shows the device ring and starts
        // discovery.
        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSocket();
                resetDeviceList();
                cancelled = false;
                if (bluetoothAdapter.isEnabled()) {
                    try {
                        optionLayout.setVisibility(View.GONE);
                        joinRoomLayout.setVisibility(View.VISIBLE);
                        joinRipple.startRippleAnimation();
                        // Bonded devices are indexed by address so connectToDevice can tell a
                        // known device from one that must bond first.
                        Set<BluetoothDevice> pairedDevicesSet = bluetoothAdapter.getBondedDevices();
                        if ((pairedDevicesSet != null))
                        {
                            // index the paired devices by address
                            pairedDevices = new HashMap<>();
                            for (BluetoothDevice pairedDevice : pairedDevicesSet) {
                                pairedDevices.put(pairedDevice.getAddress(),pairedDevice);
                            }
                        }
                        deviceList = new ArrayList<>();
                        startDiscovery();
                    } catch (Exception e) {
                        Logger.INSTANCE.logException(TAG, e);
                    }

                }
                if (!bluetoothAdapter.isEnabled()) {
                    pendingRequest = 2;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
                Analytics.INSTANCE.logEvent("JoinRoomClick", "JoinRoomClick", "JoinRoomClick");
            }
        });

        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the server socket makes a waiting accept() return, and cancelled makes
                // ListenTask end without a handshake.
                cancelled = true;
                listening = false;
                awaitingReply = false;
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    Logger.INSTANCE.logException(TAG, e);
                }

                createRipple.stopRippleAnimation();
                createRoomLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
                // Cancelling the timer keeps its mode 1 onFinish from running again on an empty
                // screen.
                cancelTimer();
            }
        });
        // Leaves the join screen and stops the radio scan. The receiver unregisters itself on its
        // next broadcast because the join layout is hidden, or onPause removes it.
        findViewById(R.id.join_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listening = false;
                awaitingReply = false;
                joinRoomLayout.setVisibility(View.GONE);
                joinRipple.stopRippleAnimation();
                resetDeviceList();
                bluetoothAdapter.cancelDiscovery();
                optionLayout.setVisibility(View.VISIBLE);
                // Cancels the 30 s discovery timer, so its onFinish does not run.
                cancelTimer();
            }
        });
        keepScreenOn();

    }

    @Override
    public View getAdView() {
        return findViewById(R.id.appopen_ad_loader_view);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
                discoveryReceiver = null;
            } catch (Exception e) {
                Logger.INSTANCE.logException(TAG, e);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // When a bond is pending, clearing discovering lets startDiscovery pass its guard and
        // register the receiver again, so the BOND_BONDED broadcast can still reach
        // connectToDevice.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (pendingBondDevice != null) {
            discovering = false;
            startDiscovery();
        }
        // onStop clears the flag, so it is set again on each return.
        keepScreenOn();
    }

    @Override
    public void onStop() {
        releaseScreenOn();
        super.onStop();
    }

}
