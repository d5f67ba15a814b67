/*
 * Runs the Bluetooth lobby of the game. The player either hosts a room, waiting up to three
 * minutes for one peer on a fixed RFCOMM service UUID, or picks an already paired device and joins
 * it. Each side then trades JSON-encoded BluetoothGameData messages on a pool thread. The host
 * receives the client's details, answers with its own, then receives the client's coin-toss
 * result; the client checks the host's answer, makes the toss and reports it. Each worker posts a
 * success flag and the peer's data to a LiveData observed here, which either opens the game screen
 * with the socket left in SocketHolder or returns the dashboard to its options; the integer state
 * field, read by both threads, lets the UI cancel a wait.
 */
package com.selrivio.threemenmorris.view.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import app.animation.ButtonAnimator
import analytics.Analytics
import adapters.DeviceListAdapter
import bluetooth.SocketHolder
import app.binding.DashboardBinding
import config.FeatureFlags
import app.session.AsyncExecutors
import app.session.GameDataStore
import app.session.Logger
import ui.TextStyler
import callback.Callback

import com.selrivio.threemenmorris.model.BluetoothGameData
import com.selrivio.threemenmorris.model.BluetoothGameData.CallCase.FIRST_CALL
import com.selrivio.threemenmorris.model.Player

import com.google.gson.Gson

import java.io.IOException
import java.lang.System.arraycopy
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets.UTF_8

class BluetoothDashboardActivity : BaseActivity() {

    private lateinit var binding : DashboardBinding
    /**
     * Set by connectAsClient just before its worker starts; connectClientInBackground reads it
     * with !!, so it must be set before that worker runs.
     */
    private var selectedDevice: BluetoothDevice? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Holds the host's listening socket so the close button, running on the UI thread, can close
     * it and make the worker's blocked accept throw.
     */
    private var serverSocket: BluetoothServerSocket? = null
    /**
     * The name sent to the peer in each handshake message: the stored user name, else the
     * adapter's name, else "Not Available", and replaced by updateName.
     */
    private var localName: String? = null
    /**
     * Taken from the peer's handshake message and passed to the game screen as "player_two_name".
     */
    private var opponentName: String? = null
    /**
     * Written from the UI thread and read by the workers. startHosting sets 2, the join path sets
     * 3, connectAsClient sets 4, and closing, failure and game start set 1. listenForClient keeps
     * waiting only while it is 2, and connectClientInBackground rereads only while it is 4.
     */
    private var state: Int = 1
    /**
     * This device's player as decided by the toss; it keeps its old value when the received toss
     * id maps to no Player, and its id goes to the game screen as "user_position".
     */
    private var tossPlayer: Player = Player.NONE

    /**
     * The click handlers and both handshake routines take the activity as an explicit this_
     * argument; the handshakes run on a pool thread and reach the UI only through
     * LiveData.postValue.
     */
    companion object {
        private const val logTag = "BluetoothActivity"
        /**
         * Host and client must share this UUID: the host registers it as its service record and
         * the client connects to the same record.
         */
        private const val SERVICE_UUID = "15800f58-5ffe-11e4-aa15-123b93f75cba"
        /**
         * Request codes for the enable-Bluetooth prompt; onActivityResult uses them to decide
         * whether to continue into hosting or into the join list.
         */
        private const val bluetoothIntentRequestCode = 998
        private const val joinRoomIntentRequestCode = 999
        private fun onLeadersClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.tvBluetoothLeaders, this_, object : Callback {
                override fun call(vararg params: Any) {
                    this_.openCareer()
                }
            })
        }

        private fun onPairDeviceClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.tvPairDevice, this_, object : Callback {
                override fun call(vararg params: Any) {
                    val intent = Intent()
                    // Both pair buttons open the system Bluetooth settings; if the join list is
                    // still open on return (state 3), onResume rebuilds it, so a newly paired
                    // device appears.
                    intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                    this_.startActivity(intent)
                }
            })
        }

        private fun onPairDeviceCreateRoomClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.tvPairDeviceCreateRoom, this_, object : Callback {
                override fun call(vararg params: Any) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                    this_.startActivity(intent)
                }
            })
        }
        private fun onEmptyClick(view: View) {}
        private fun hideNameEditor(this_: BluetoothDashboardActivity, view: View) {
            this_.binding.nameEditorOverlay.visibility = View.GONE
            this_.binding.nameEditorLayout.visibility = View.GONE
            this_.binding.dashboardOptionsLayout.visibility = View.VISIBLE
        }
        private fun onChangeNameClick(this_: BluetoothDashboardActivity, view: View) {
            this_.showNameEditor()
        }
        private fun updateName(this_: BluetoothDashboardActivity, view: View) {
            // Blank or missing text keeps the previous name; otherwise the name is kept in
            // localName, set on the adapter and stored through GameDataStore, and the editor
            // closes in both cases.
            if (this_.binding.etPlayerName.text != null) {
                if (this_.binding.etPlayerName.text.toString() != "") {
                    this_.localName = this_.binding.etPlayerName.text.toString()
                    // Changes the adapter's Bluetooth name, the name remote devices see; this
                    // relies on bluetoothAdapter being non-null.
                    this_.bluetoothAdapter!!.name = this_.binding.etPlayerName.text.toString()
                    GameDataStore.setUserName(this_, this_.localName)
                }
            }
            this_.binding.nameEditorOverlay.visibility = View.GONE
            this_.binding.nameEditorLayout.visibility = View.GONE
            this_.binding.dashboardOptionsLayout.visibility = View.VISIBLE
        }
        private fun onCreateRoomCloseClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.btnCreateRoomClose, this_, object : Callback {
                override fun call(vararg params: Any) {
                    // Setting state 1 makes a running listenForClient reject any connection that
                    // arrives afterwards, and closing its listening socket ends the accept it
                    // waits in.
                    this_.state = 1
                    try {
                        this_.serverSocket?.close()
                    } catch (e: IOException) {
                        Logger.logException(logTag, e)
                    }
                    this_.binding.loaderView.stopLoading()
                    this_.binding.createRoomLayout.visibility = View.GONE
                    this_.binding.dashboardOptionsLayout.visibility = View.VISIBLE
                }
            })
        }


        /**
         * Host side of the handshake, run on a pool thread. It accepts one connection, reads the
         * client's first message, replies with the host's message, then reads the client's second
         * message, which carries the toss. It posts true only if that second message is a
         * successful FIRST_CALL from the same package. Each path posts one result, for example
         * with tossTurn equal to PLAYER_TWO's id when the client drew PLAYER_ONE for itself.
         */
        private fun listenForClient(this_: BluetoothDashboardActivity, createRoomStartTimeStamp: Long, connectLiveData: MutableLiveData<Pair<Boolean, BluetoothGameData?>>) {
            var socket: BluetoothSocket? = null
            var serverSocket: BluetoothServerSocket? = null
            var success = false
            try {
                // Also stored in the activity so onCreateRoomCloseClick can close it from the UI
                // thread.
                serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("Example Games-board game", UUID.fromString(SERVICE_UUID))
                this_.serverSocket = serverSocket
                // The loop runs only while the state is 2 (hosting). The UI thread abandons the
                // wait by changing the state and closing the listening socket, which makes accept
                // throw. accept returns a socket or throws, and it throws once three minutes from
                // the click have passed, which is posted below as a failure.
                while(this_.state == 2 && socket == null) {
                    // The timeout is what remains of three minutes since hosting began. For
                    // example, starting at T and reaching this line at T+2000 ms gives 180000 −
                    // 2000 = 178000 ms.
                    socket = serverSocket.accept((createRoomStartTimeStamp + TimeUnit.MINUTES.toMillis(3) - System.currentTimeMillis()).toInt())
                    if (socket == null) {
                        val currentTimeStamp = System.currentTimeMillis()
                        val threeMinutesInMilliSeconds = TimeUnit.MINUTES.toMillis(3)
                        //No client available after 3 minutes of wait so revert back to initial state
                        if (currentTimeStamp - createRoomStartTimeStamp > threeMinutesInMilliSeconds) {
                            this_.state = 1
                        }
                        continue
                    }
                    // Only the first client is taken; closing the listener right after accepting
                    // it keeps others from connecting.
                    serverSocket.close()
                }
                // A close click during or just after accept sets state to 1; then the connection
                // is not used, and the finally block closes it because success stays false.
                if (socket != null && this_.state == 2) {
                    val inputStream = socket.inputStream
                    val outputStream = socket.outputStream
                    // The accepted socket is published here before the handshake finishes; on
                    // success startGame does not close it, and closeSocket closes it on the next
                    // create or join click.
                    SocketHolder.socket = socket
                    // Each message is parsed from a single read of at most 1024 bytes, so a
                    // message must arrive whole in one read.
                    val buffer = ByteArray(1024)
                    var numberOfBytes = -1
                    var readOperationPending = true
                    //First receive data about client
                    while (readOperationPending) {
                        try {
                            numberOfBytes = inputStream.read(buffer)
                            // The end of the stream (-1) also ends the wait, as a failure.
                            if (numberOfBytes != 0) {
                                readOperationPending = false
                            }
                        } catch (e: IOException) {
                            Logger.logException(logTag, e)
                            break
                        }
                    }
                    // Zero or less means the read failed or hit the end of the stream, so a
                    // failure without data is posted.
                    if (numberOfBytes > 0) {
                        val writeBuffer = ByteArray(numberOfBytes)
                        arraycopy(buffer, 0, writeBuffer, 0, numberOfBytes)
                        //Parse data received and convert to BluetoothGameData object
                        val readString = String(writeBuffer, Charset.forName("UTF-8"))
                        val gameData =
                            Gson().fromJson(readString, BluetoothGameData::class.java)
                        // The client builds its first message before tossing, so this id is only a
                        // fallback; it is replaced below when the second message's tossTurn maps
                        // to a Player.
                        var tossTurnPlayerId = gameData.tossTurn
                        val clientName = gameData.playerName

                        //Send host data
                        val hostGameData =
                            BluetoothGameData.Builder().setCallCase(FIRST_CALL.id()).setSuccess(true)
                                .setAppVersion("-1").setPlayerName(this_.localName)
                                .setAppPackage(this_.packageName).build()
                        // The reply carries appVersion "-1", which the client tests for non-null
                        // before tossing, and this app's package name, which the client compares
                        // with its own.
                        try {
                            outputStream.write(Gson().toJson(hostGameData).toByteArray(UTF_8))

                            readOperationPending = true
                            // A read that fails leaves no count of the first message behind.
                            numberOfBytes = 0
                            //Receive response from client to make sure communication is valid
                            while (readOperationPending) {
                                try {
                                    numberOfBytes = inputStream.read(buffer)
                                } catch (e: IOException) {
                                    Logger.logException(logTag, e)
                                    break
                                }

                                if (numberOfBytes != 0) {
                                    readOperationPending = false
                                }
                            }
                            if (numberOfBytes > 0) {
                                val receivedBuffer = ByteArray(numberOfBytes)
                                arraycopy(buffer, 0, receivedBuffer, 0, numberOfBytes)
                                val readMsg = String(receivedBuffer, Charset.forName("UTF-8"))
                                //Parse response from client
                                val clientResponse = Gson().fromJson(readMsg, BluetoothGameData::class.java)
                                // All four checks must hold: a parsed message, its success flag,
                                // call case FIRST_CALL, and the same package name as this app, so
                                // a peer from another package on this UUID is refused.
                                if (clientResponse != null
                                    && clientResponse.isSuccess
                                    && clientResponse.callCase() == FIRST_CALL
                                    && clientResponse.appPackage == this_.packageName
                                ) {
                                    success = true
                                    if (Player.valueOf(clientResponse.tossTurn) != null) {
                                        tossTurnPlayerId = clientResponse.tossTurn
                                    }
                                }
                            }
                        } catch (e: IOException) {
                            Logger.logException(logTag, e)
                        }

                        // The posted data carries the client's name from the first message and the
                        // toss id from the second, or from the first if the second gave none;
                        // success stays false when the second exchange failed.
                        gameData.playerName = clientName
                        gameData.tossTurn = tossTurnPlayerId
                        connectLiveData.postValue(Pair(success, gameData))
                    } else {
                        connectLiveData.postValue(Pair(false, null))
                    }
                } else {
                    connectLiveData.postValue(Pair(success, null))
                }
            } catch (e: Exception) {
                // Any other exception ends here as a failure, including accept timing out or
                // throwing because the listener was closed, and unparsable JSON.
                connectLiveData.postValue(Pair(false, null))
            } finally {
                // On success the socket stays open for the game; otherwise it is closed here.
                if (!success) {
                    if (socket != null) {
                        try {
                            socket.close()
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                    }
                }
                // The listening socket is closed on every path, so no accept outlives the room.
                try {
                    serverSocket?.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
        }


        /**
         * Client side of the handshake, run on a pool thread against selectedDevice. It connects,
         * sends its FIRST_CALL message, checks the host's reply, tosses the coin, and sends the
         * same message again with the toss. It then posts true with the host's data, whose
         * tossTurn now holds this device's own player. Each failure posts false and closes the
         * socket.
         */
        private fun connectClientInBackground(this_: BluetoothDashboardActivity, connectLiveData: MutableLiveData<Pair<Boolean, BluetoothGameData?>>) {
            var socket: BluetoothSocket
            try {
                // Any failure creating the socket, including a null selectedDevice, posts false
                // before a connection exists.
                socket = this_.selectedDevice!!.createRfcommSocketToServiceRecord(UUID.fromString(SERVICE_UUID))
            } catch (e: Exception) {
                Logger.logException(logTag, e)
                connectLiveData.postValue(Pair(false, null))
                return
            }

            try {
                // connect blocks until the link is made or fails; a failure lands in the outer
                // catch, which posts false and closes the socket.
                socket.connect()
                val inputStream = socket.inputStream
                val outputStream = socket.outputStream

                //Send client data
                val gameData = BluetoothGameData.Builder()
                    .setPlayerName(this_.localName).setAppVersion("-1")
                    .setCallCase(FIRST_CALL.id()).setSuccess(true)
                    .setAppPackage(this_.packageName).build()
                // This first message has no toss yet; the same gameData object is sent again below
                // with tossTurn set.
                outputStream.write(Gson().toJson(gameData).toByteArray(UTF_8))

                val buffer = ByteArray(1024)
                var numberOfBytes = 0
                // A read blocks until data arrives; the loop reads again only after a zero-byte
                // read and only while state stays 4, so a state change ends the wait only between
                // reads.
                while (this_.state == 4 && numberOfBytes == 0) {
                    try {
                        numberOfBytes = inputStream.read(buffer)
                    } catch (e: IOException) {
                        Logger.logException(logTag, e)
                        break
                    }
                }

                // -1 at the end of the stream, or 0 after a read error or a state change, counts
                // as failure.
                if (numberOfBytes <= 0) {
                    connectLiveData.postValue(Pair(false, null))
                    try { socket.close() }
                    catch (closeError : IOException) {
                        Logger.logException(logTag, closeError)
                    }
                    return
                }

                val writeBuffer = ByteArray(numberOfBytes)
                arraycopy(buffer, 0, writeBuffer, 0, numberOfBytes)
                val readMsg = String(writeBuffer, Charset.forName("UTF-8"))
                //Parse message received from host
                val hostGameData =
                    Gson().fromJson(readMsg, BluetoothGameData::class.java)
                // These are the same checks the host applies to the client's answer: parsed,
                // FIRST_CALL, success flag and same package.
                if (hostGameData == null
                    || hostGameData.callCase() != FIRST_CALL
                    || !hostGameData.isSuccess
                    || hostGameData.appPackage != this_.packageName
                ) {
                    connectLiveData.postValue(Pair(false, null))
                    try { socket.close() }
                    catch (closeError : IOException) {
                        Logger.logException(logTag, closeError)
                    }
                    return
                }


                var firstMove: Player? = null
                //Toss the coin
                if (hostGameData.appVersion != null) {
                    // Even and odd each occur 50 times in 0–99. For example, a draw of 42 makes
                    // this device PLAYER_ONE and tells the host it is PLAYER_TWO, so the two sides
                    // never take the same player.
                    if (SecureRandom().nextInt(100) % 2 == 0) {
                        firstMove = Player.PLAYER_ONE
                        gameData.tossTurn = Player.PLAYER_TWO.id()
                    } else {
                        firstMove = Player.PLAYER_TWO
                        gameData.tossTurn = Player.PLAYER_ONE.id()
                    }
                }

                //Send toss result to host
                outputStream.write(Gson().toJson(gameData).toByteArray(UTF_8))

                //Keep own first move in the data handed to the game screen
                val hostGameDataFirstMove = firstMove?.id() ?: -1
                // Overwrites the host's tossTurn with this device's own player id, so both
                // observers read the local player from the posted tossTurn.
                hostGameData.tossTurn = hostGameDataFirstMove
                // Published only after both messages were sent; startGame does not close it.
                SocketHolder.socket = socket

                connectLiveData.postValue(Pair(true, hostGameData))
            } catch (e: Exception) {
                Logger.logException(logTag, e)
                connectLiveData.postValue(Pair(false, null))
                try {
                    socket.close()
                } catch (closeError: IOException) {
                    Logger.logException(logTag, closeError)
                }
            }
        }

        /**
         * Closes any socket held from an earlier connection, then hosts at once if Bluetooth is
         * on. Otherwise it asks to enable Bluetooth and continues in onActivityResult on
         * RESULT_OK.
         */
        private fun onCreateRoomClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.tvBluetoothCreateRoom, this_, object : Callback {
                override fun call(vararg params: Any) {
                    this_.closeSocket()
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        this_.startHosting()
                    } else {
                        val intentBtEnabled = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        this_.startActivityForResult(intentBtEnabled, bluetoothIntentRequestCode)
                    }
                }
            })
        }

        private fun onJoinRoomClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.tvBluetoothJoinRoom, this_, object : Callback {
                override fun call(vararg params: Any) {
                    this_.closeSocket()
                    // State 3 is set before the enable prompt, so onResume shows the device list
                    // when the user returns, whatever onActivityResult receives.
                    this_.state = 3
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        this_.showJoinRoom()
                    }
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
                        val intentBtEnabled = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        this_.startActivityForResult(intentBtEnabled, joinRoomIntentRequestCode)
                    }
                    Analytics.logEvent("JoinRoomClick", "JoinRoomClick", "JoinRoomClick")
                }
            })
        }


        private fun onJoinRoomCloseClick(this_: BluetoothDashboardActivity, view: View) {
            ButtonAnimator.playThenRun(this_.binding.btnJoinRoomClose, this_, object : Callback {
                override fun call(vararg params: Any) {
                    // Setting state 1 keeps onResume from reopening the list.
                    this_.state = 1
                    this_.binding.joinRoomLayout.visibility = View.GONE
                    this_.binding.dashboardOptionsLayout.visibility = View.VISIBLE
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val this_ = this

        Analytics.logScreen("BluetoothModeScreen")
        // With the flag off, the activity finishes right after inflating its layout, before any
        // listener or adapter is set up.
        if (!FeatureFlags.isBluetoothModeEnabled()) {
            finish()
            return
        }

        adManager.loadBannerAd(this_, binding.bannerAdBluetoothDashboardContainer)

        run {
            val textStyler = TextStyler
            textStyler.applyFont(binding.tvErrorNote, this_)
            textStyler.applyFont(binding.tvBluetoothCreateRoom, this_)
            textStyler.applyFont(binding.tvBluetoothJoinRoom, this_)
            textStyler.applyFont(binding.tvBluetoothLeaders, this_)
            textStyler.applyFont(binding.tvBluetoothChangeName, this_)
            textStyler.applyFont(binding.tvBluetoothNameUpdate, this_)
            textStyler.applyFont(binding.tvPairDeviceNote, this_)
            textStyler.applyFont(binding.tvPairDevice, this_)
            textStyler.applyFont(binding.tvPairDeviceNoteCreateRoom, this_)
            textStyler.applyFont(binding.tvPairDeviceCreateRoom, this_)
        }

        // Giving the overlay a click listener makes it consume taps, so views beneath it get none
        // while the name editor is open.
        binding.nameEditorOverlay.setOnClickListener {
                view : View ->  onEmptyClick(view)
        }

        binding.tvBluetoothLeaders.setOnClickListener {
                view : View ->  onLeadersClick(this_,view)
        }
        binding.rvPairedDevices.layoutManager = LinearLayoutManager(this)
        binding.rvPairedDevices.setHasFixedSize(true)

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Without a Bluetooth adapter, the options are hidden, the error note is shown and
        // localName stays null.
        if (bluetoothAdapter == null) {
            binding.dashboardOptionsLayout.visibility = View.GONE
            binding.tvErrorNote.visibility = View.VISIBLE
        } else {
            localName = GameDataStore.getUserName(this)
            // A stored name that is null or empty falls back to the adapter's name, and a null
            // adapter name falls back to "Not Available".
            if (localName == null || localName!!.isEmpty()) {
                localName = bluetoothAdapter!!.name
            }
            if (localName == null) {
                localName = "Not Available"
            }
        }

        binding.tvBluetoothChangeName.setOnClickListener {
                view : View ->  onChangeNameClick(this_,view)
        }

        binding.tvBluetoothCreateRoom.setOnClickListener {
                view : View ->  onCreateRoomClick(this_,view)
        }
        binding.tvBluetoothJoinRoom.setOnClickListener {
                view : View ->  onJoinRoomClick(this_,view)
        }
        binding.btnCreateRoomClose.setOnClickListener {
                view : View ->  onCreateRoomCloseClick(this_,view)
        }
        binding.btnJoinRoomClose.setOnClickListener {
                view : View ->  onJoinRoomCloseClick(this_,view)
        }


        binding.tvPairDevice.setOnClickListener{
               view : View ->  onPairDeviceClick(this_,view)
        }

        binding.tvPairDeviceCreateRoom.setOnClickListener{
                view : View -> onPairDeviceCreateRoomClick(this_,view)
        }
        keepScreenOn()
    }

    /**
     * Overrides adView with the loader view inside this screen's app-open ad loader layout.
     */
    override val adView: View get() {
        return binding.layoutAppopenAdLoader.appopenAdLoaderView
    }

    override fun onResume() {
        super.onResume()
        // State 3 means the join list was open when the activity paused, for example while the
        // user paired a device in system settings; showing it again reloads the paired devices.
        if (state == 3) {
            showJoinRoom()
        }
        // onStop clears the flag, so it is set again on each return.
        keepScreenOn()
    }

    override fun onStop() {
        allowScreenOff()
        super.onStop()
    }

    /**
     * Continues the flow that the enable prompt interrupted. A refusal changes nothing here,
     * though on the join path state is already 3 and onResume still shows the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == bluetoothIntentRequestCode) {
                startHosting()
            } else if (requestCode == joinRoomIntentRequestCode) {
                showJoinRoom()
            }
        }
    }

    /**
     * Sets state 2 and shows the waiting layout. It asks the system to make the device
     * discoverable for as long as the accept deadline, then starts listenForClient with a fresh
     * LiveData whose observer handles that room's single result.
     */
    private fun startHosting() {
        state = 2
        binding.createRoomLayout.visibility = View.VISIBLE
        binding.dashboardOptionsLayout.visibility = View.GONE
        binding.loaderView.startLoading()

        //Make Host discoverable
        val discoverableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
        // The extra takes seconds: 3 minutes gives 180.
        val  threeMinutesInSeconds = ((TimeUnit.MINUTES.toSeconds(3)).toInt())
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, threeMinutesInSeconds)
        startActivity(discoverableIntent)

        //This is when the createroom was clicked
        val createRoomStartTimeStamp = System.currentTimeMillis()
        val this_ = this
        val connectLiveData = MutableLiveData<Pair<Boolean, BluetoothGameData?>>()

        // LiveData delivers the posted value on the main thread and only while this activity is at
        // least started, so a result posted while it is stopped waits until it returns.
        connectLiveData.observe(this, Observer<Pair<Boolean, BluetoothGameData?>?> { data ->
            try {
                binding.loaderView.stopLoading()
                binding.createRoomLayout.visibility = View.GONE
                val success = data != null && data.first!!
                if (success) {
                    opponentName = data.second!!.playerName
                    // When the id maps to no Player, tossPlayer keeps its previous value and the
                    // game still starts.
                    if (Player.valueOf(data.second!!.tossTurn) != null) {
                        tossPlayer = Player.valueOf(data.second!!.tossTurn)!!
                    }
                    startGame()
                } else {
                    state = 1
                }
                binding.dashboardOptionsLayout.visibility = View.VISIBLE
            } catch (e: Exception) {
                Logger.logException(logTag, e)
               state = 1
               binding.dashboardOptionsLayout.visibility = View.VISIBLE
            }
        })
        // The worker reads state and serverSocket from the activity while the UI thread may change
        // them through the close button.
        AsyncExecutors.threadPool.execute { listenForClient(this_, createRoomStartTimeStamp, connectLiveData) }
    }

    /**
     * The create-room layout and loader serve as the waiting screen here, so its close button is
     * what sets state back to 1 during a connection attempt.
     */
    private fun connectAsClient(device: BluetoothDevice) {
        this.state = 4
        selectedDevice = device
        binding.createRoomLayout.visibility = View.VISIBLE
        binding.joinRoomLayout.visibility = View.GONE
        binding.loaderView.startLoading()
        binding.dashboardOptionsLayout.visibility = View.GONE
        val this_ = this
        val connectLiveData = MutableLiveData<Pair<Boolean, BluetoothGameData?>>()
        // This works like the hosting observer, except that the options are shown only on failure,
        // because startGame shows them itself.
        connectLiveData.observe(this, Observer<Pair<Boolean, BluetoothGameData?>?> { data ->
            try {
                binding.createRoomLayout.visibility = View.GONE
                binding.loaderView.stopLoading()
                val success = data != null && data.first!!
                if (success) {
                    opponentName = data.second!!.playerName
                    if (Player.valueOf(data.second!!.tossTurn) != null) {
                        tossPlayer = Player.valueOf(data.second!!.tossTurn)!!
                    }
                    startGame()
                } else {
                    state = 1
                    binding.dashboardOptionsLayout.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Logger.logException(logTag, e)
                this_.state = 1
                binding.dashboardOptionsLayout.visibility = View.VISIBLE
            }
        })


        AsyncExecutors.threadPool.execute { BluetoothDashboardActivity.connectClientInBackground(this_, connectLiveData) }
    }

    private fun showJoinRoom() {
        state = 3
        binding.dashboardOptionsLayout.visibility = View.GONE
        binding.joinRoomLayout.visibility = View.VISIBLE
        showBondedDevices()
    }

    /**
     * Lists only devices already paired with this one; no discovery is run, and the list is
     * rebuilt on each call.
     */
    private fun showBondedDevices() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val deviceSet = bluetoothAdapter.bondedDevices
        // Tapping a device starts connectAsClient with it.
        val deviceListAdapter = DeviceListAdapter(this, ArrayList(deviceSet), object: DeviceListAdapter.OnDeviceClickListener {
            override fun onDeviceClick(device: BluetoothDevice) {
                connectAsClient(device)
            }
        })
        binding.rvPairedDevices.adapter = deviceListAdapter
    }

    /**
     * A failure to open the career screen is logged, not thrown.
     */
    private fun openCareer() {
        try {
            this.startActivity(Intent(this, BluetoothCareerActivity::class.java))
        } catch (e: Exception) {
            Logger.logException(logTag, e)
        }
    }

    /**
     * The update and close listeners are set again each time the editor opens; each set replaces
     * the previous listener.
     */
    private fun showNameEditor() {
        binding.nameEditorLayout.visibility = View.VISIBLE
        binding.dashboardOptionsLayout.visibility = View.GONE
        binding.nameEditorOverlay.visibility = View.VISIBLE
        binding.etPlayerName.setText(localName)


        binding.tvBluetoothNameUpdate.setOnClickListener {
                view : View -> updateName(this, view)
        }

        binding.btnNameEditorClose.setOnClickListener{
        view : View -> hideNameEditor(this, view)
        }

    }

    /**
     * Resets state and views, opens the game screen with this device's player id and the
     * opponent's name, then finishes the dashboard; the socket in SocketHolder is not closed here.
     */
    private fun startGame() {
        state = 1
        binding.createRoomLayout.visibility = View.GONE
        binding.joinRoomLayout.visibility = View.GONE
        binding.loaderView.stopLoading()
        binding.dashboardOptionsLayout.visibility = View.VISIBLE
        val intent = Intent(this, BluetoothGamePlayActivity::class.java)
        intent.putExtra("user_position", tossPlayer.id())
        intent.putExtra("player_two_name", opponentName)
        startActivity(intent)
        finish()
        Analytics.logEvent("BluetoothGameStarted", "BluetoothGameStarted", "BluetoothGameStarted")
    }

    private fun keepScreenOn() {
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            Logger.logException(logTag, e)
        }
    }

    private fun allowScreenOff() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Closes whatever socket SocketHolder holds from an earlier connection and only logs a
     * failure; the reference itself is not cleared.
     */
    private fun closeSocket() {
        try {
            SocketHolder.socket?.close()
        } catch (e1: Exception) {
            Logger.logException(logTag, e1)
        }
    }
}
