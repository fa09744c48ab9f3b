/*
 * Covers the status screen that a queue row or a scanned QR code opens from the queue screen:
 * changing a status, calling, taking queues from other rooms, transferring to rooms or
 * departments, sorting the lists, and coping with teardown and recreation. Each test logs in,
 * builds the queue screen from the intent the login started, and builds every further screen from
 * the intent the previous one started, since Robolectric does not launch activities itself.
 * Outcomes are checked through the JSON bodies of recorded requests, the rows each list has laid
 * out, and the dialog fragments each screen adds. Screens are held as ActivityControllers wherever
 * a test must stop, resume, recreate or destroy them.
 */
package queq.hospital.room

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.google.zxing.client.android.Intents
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.QueueActivity
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.activity.status.SortDragActivity
import queq.hospital.room.common.OrderItemRecyclerView
import queq.hospital.room.customview.dialog.DialogComment
import queq.hospital.room.customview.dialog.DialogSuccess
import queq.hospital.room.utils.getDataConfigLanguage
import java.time.Duration

class StatusScreenTest : AppTest() {
    /**
     * Read again on each use, so it follows whichever language is in force at that moment.
     */
    private val config get() = getDataConfigLanguage(app)

    /** Logs in as the launcher does and opens the queue screen the login starts, with its socket's INIT frame shown. */
    private fun openQueue(user: String = "nurse1", station: String = "OPD01"): QueueActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        settle(2000)
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText("1234")
        login.findViewById<EditText>(R.id.etToken).setText(station)
        login.findViewById<TextView>(R.id.btLogin).performClick()
        val intent = startedIntent(login)!!
        assertEquals(QueueActivity::class.java.name, intent.component!!.className)
        val queue = Robolectric.buildActivity(QueueActivity::class.java, intent).setup().get()
        // Waits up to eight seconds for the first rows, after which rows can be found by queue
        // number.
        settle(8000) { queueRows(queue).isNotEmpty() }
        return queue
    }

    private fun queueRows(queue: QueueActivity) = laidOut(queue.findViewById(R.id.rvQueue))

    private fun queueRow(queue: QueueActivity, number: String) =
        queueRows(queue).first { it.findViewById<TextView>(R.id.textQueueNumber).text.toString() == number }

    /** Taps "manage" on the row of queue [number] and opens the status screen the queue screen starts. */
    private fun manageScreen(queue: QueueActivity, number: String): ActivityController<ContainerContentActivity> {
        queueRow(queue, number).findViewById<View>(R.id.lineManageQueue).performClick()
        return statusScreen(queue)
    }

    private fun manage(queue: QueueActivity, number: String) = manageScreen(queue, number).get()

    /** Scans [qr] from the queue screen (the scanner's result as the platform hands it back) and opens the status screen. */
    private fun scan(queue: QueueActivity, qr: String): ContainerContentActivity {
        // Granting the camera permission first lets the QR button start the scanner rather than
        // ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        queue.findViewById<View>(R.id.btQRCode).performClick()
        val scanner = startedIntent(queue)!!
        // The result carries the scanned text under the ZXing result key, as a real scan would.
        shadowOf(queue).receiveResult(scanner, Activity.RESULT_OK, Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, qr))
        return statusScreen(queue).get()
    }

    /**
     * Returns the controller so callers can drive the screen's lifecycle later; it waits up to two
     * seconds for the status list to fill.
     */
    private fun statusScreen(queue: QueueActivity): ActivityController<ContainerContentActivity> {
        val intent = startedIntent(queue)!!
        assertEquals(ContainerContentActivity::class.java.name, intent.component!!.className)
        val status = Robolectric.buildActivity(ContainerContentActivity::class.java, intent).setup()
        settle(2000) { rows(status.get()).isNotEmpty() }
        return status
    }

    private fun rows(activity: FragmentActivity) = laidOut(activity.findViewById(R.id.mStatusQRecyclerView))

    private fun rowTexts(activity: FragmentActivity) = rows(activity).map(::name)

    private fun tap(activity: FragmentActivity, text: String) {
        // Taps the first row whose status text equals text, so a repeated name always resolves to
        // the upper row.
        rows(activity).first { name(it) == text }.performClick()
        settle(300)
    }

    /** The JSON body of the last request the stand-in received at [path]. */
    private fun body(path: String) = JsonParser.parseString(requestsTo(path).last().second).asJsonObject

    /**
     * The last DialogFragment added counts as the open dialog; null means none is attached.
     */
    private fun dialog(activity: FragmentActivity) = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()

    private fun numbers(queue: QueueActivity) = queueRows(queue).map { it.findViewById<TextView>(R.id.textQueueNumber).text.toString() }

    /** Waits out [ms] of the main looper's clock (the success dialog's delayed close). */
    private fun waitFor(ms: Long) {
        // Advancing the clock runs delayed posts due within that span, which settle alone does not
        // wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(300)
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tvStatus).text.toString()

    /** Taps the sort row of [status] (stopped, as the platform stops it under the sort screen) and builds the sort screen it starts. */
    private fun openSort(status: ActivityController<ContainerContentActivity>): SortDragActivity {
        status.get().findViewById<View>(R.id.mOrderingItem).performClick()
        val intent = startedIntent(status.get())!!
        assertEquals(SortDragActivity::class.java.name, intent.component!!.className)
        // The status screen is paused and stopped first, as under a real sort screen, so resuming
        // it in closeSort is what brings the sorted list into view.
        status.pause().stop()
        val sort = Robolectric.buildActivity(SortDragActivity::class.java, intent).setup().get()
        settle(2000) { dragRows(sort).isNotEmpty() }
        return sort
    }

    private fun dragRows(sort: SortDragActivity) = laidOut(sort.findViewById(R.id.mRecyclerDragItem))

    /** One step of a drag, as ItemTouchHelper hands it to the list's callback. */
    private fun drag(sort: SortDragActivity, from: Int, to: Int) {
        (sort.findViewById<RecyclerView>(R.id.mRecyclerDragItem).adapter as OrderItemRecyclerView<*, *>).onItemOrderingMove(from, to)
        // Gives the list time to redraw after the move.
        settle(200)
    }

    /**
     * Taps save or cancel, checks the sort screen finishes, and restarts the status screen so it
     * shows the order left saved.
     */
    private fun closeSort(sort: SortDragActivity, button: Int, status: ActivityController<ContainerContentActivity>) {
        sort.findViewById<View>(button).performClick()
        settle(500)
        assertTrue(sort.isFinishing)
        status.start().resume()
        settle(1000)
    }

    /**
     * Two rounds on B002: while it is waiting, finishing asks first; once it has another status,
     * finishing is sent at once.
     */
    @Test
    fun changingAStatusSendsItAndClosesFinishingAWaitingQueueAsksFirst() {
        val queue = openQueue()
        var status = manage(queue, "B002")
        assertEquals(config.main_page.txt_head_select_status, status.findViewById<TextView>(R.id.mToolbarTitle).text.toString())
        assertEquals("B002", status.findViewById<TextView>(R.id.textQueueNumber).text.toString())
        val names = rowTexts(status)
        assertEquals(config.main_page.adapter_queue.txt_call_queue, names.first())
        assertTrue(names.toString(), names.containsAll(listOf("Waiting for lab results", "Finished", "Cancelled")))

        // B002 is waiting: finishing it asks first, and cancelling the question sends nothing.
        tap(status, "Finished")
        val confirm = dialog(status)!!
        assertEquals("B002", confirm.requireView().findViewById<TextView>(R.id.textQueueNo).text.toString())
        confirm.requireView().findViewById<View>(R.id.textCancel).performClick()
        settle(300)
        // Cancelling the question must send nothing and keep the screen open.
        assertTrue(requestsTo("UpdateQueue_V2").isEmpty())
        assertTrue(!status.isFinishing)

        tap(status, "Waiting for lab results")
        settle(4000) { status.isFinishing }
        assertTrue(status.isFinishing)
        // The body carries the queue's id and the tapped status as numbers, and the queue list
        // then shows the new status.
        assertEquals(1002, body("UpdateQueue_V2").get("queue_id").asInt)
        assertEquals(4, body("UpdateQueue_V2").get("status").asInt)
        settle(4000) { texts(queueRow(queue, "B002")).contains("Waiting for lab results") }
        assertTrue(texts(queueRow(queue, "B002")).contains("Waiting for lab results"))

        // No longer waiting: finishing goes out at once and the queue leaves the list.
        status = manage(queue, "B002")
        tap(status, "Finished")
        settle(4000) { status.isFinishing }
        // No confirmation dialog this time, so the finish request goes out straight away.
        assertEquals(null, dialog(status))
        assertEquals(90, body("UpdateQueue_V2").get("status").asInt)
        settle(4000) { "B002" !in numbers(queue) }
        assertTrue("B002" !in numbers(queue))
    }

    /**
     * A001 is already being called, so calling B002 is refused, calling A001 again retries, and a
     * scanned closed queue is reopened and called.
     */
    @Test
    fun callingFromTheStatusListCallsRetriesOrReopensAndRefusesASecondCall() {
        val queue = openQueue()
        // A001 is being called in this single-call room: calling B002 is refused.
        var status = manage(queue, "B002")
        tap(status, config.main_page.adapter_queue.txt_call_queue!!)
        assertEquals(true, alertText()?.contains(config.main_page.txt_close_current_queue!!))
        assertTrue(requestsTo("TellerCallQueue").isEmpty())
        // Backing out leaves the refused screen without sending anything.
        status.onBackPressed()

        status = manage(queue, "A001")
        tap(status, config.main_page.adapter_queue.txt_call_again!!)
        settle(4000) { status.isFinishing }
        assertEquals(1001, body("TellerRetryCallQueue").get("queue_id").asInt)
        // Calling the queue already being called must use the retry request, never a new call.
        assertTrue(requestsTo("TellerCallQueue").isEmpty())

        // A closed queue, scanned: back to waiting, then called.
        status = scan(queue, "QR1009")
        assertEquals("A009", status.findViewById<TextView>(R.id.textQueueNumber).text.toString())
        tap(status, config.main_page.adapter_queue.txt_call_queue!!)
        settle(4000) { status.isFinishing }
        // The closed queue is first set back to status 0, then called in room 101.
        assertEquals(0, body("UpdateQueue_V2").get("status").asInt)
        assertEquals(1009, body("TellerCallQueue").get("queue_id").asInt)
        assertEquals(101, body("TellerCallQueue").get("room_id").asInt)
        assertTrue(status.isFinishing)
    }

    /**
     * QR1010 and QR1011 belong to another room, so the screen shows the steal list in place of
     * statuses.
     */
    @Test
    fun anotherRoomsQueueGetsTheStealListToCallOrWaitHere() {
        val queue = openQueue()
        var status = scan(queue, "QR1010")
        assertEquals(config.main_page.txt_send_queue_from_other_room, status.findViewById<TextView>(R.id.mToolbarTitle).text.toString())
        assertEquals(listOf(config.main_page.txt_steal_call_queue, config.main_page.txt_steal_wait_queue,
            config.main_page.txt_send_room, config.main_page.txt_send_station), rowTexts(status))
        tap(status, config.main_page.txt_steal_call_queue!!)
        settle(4000) { status.isFinishing }
        assertEquals(1010, body("AssignMoveQueue").get("queue_id").asInt)
        assertEquals(101, body("AssignMoveQueue").get("room_id").asInt)
        assertEquals(1010, body("TellerCallQueue").get("queue_id").asInt)
        assertTrue(status.isFinishing)

        status = scan(queue, "QR1011")
        tap(status, config.main_page.txt_steal_wait_queue!!)
        settle(4000) { status.isFinishing }
        assertEquals(1011, body("AssignMoveQueue").get("queue_id").asInt)
        // Still only the one call from the first queue: waiting here moves the queue without
        // calling it.
        assertEquals(1, requestsTo("TellerCallQueue").size)
        settle(4000) { "A011" in numbers(queue) }
        assertTrue("A011" in numbers(queue))
    }

    /**
     * Picks a room, shows the prompt when a closed room is chosen, then sends the transfer with a
     * comment and waits for the success dialog to close the screen.
     */
    @Test
    fun transferToARoomAsksForARoomAndACommentThenCloses() {
        val queue = openQueue()
        val status = manage(queue, "B002")
        tap(status, "Send to room")
        settle(4000) { rowTexts(status).contains("Exam Room 2") }
        assertEquals(101, body("GetRoomList_V4").get("room_id").asInt)
        assertEquals(config.main_page.txt_title_transfer_patient_room, status.findViewById<TextView>(R.id.mToolbarTitle).text.toString())
        assertEquals(listOf("Exam Room 2", "Exam Room 3 (Pediatrics)"), rowTexts(status))
        val closed = rows(status).first { name(it) == "Exam Room 3 (Pediatrics)" }
        // The closed room is drawn at 30 percent alpha; the delta allows float rounding.
        assertEquals(0.3f, closed.findViewById<TextView>(R.id.tvStatus).alpha, 0.01f)

        val confirm = status.findViewById<TextView>(R.id.mButtonConfirm)
        assertEquals(config.main_page.txt_confirm_room, confirm.text.toString())
        // Tapping the closed room selects nothing, so confirming shows the please-select prompt.
        closed.performClick()
        confirm.performClick()
        settle(300)
        val prompt = status.findViewById<TextView>(R.id.textPleaseSelect)
        assertEquals(View.VISIBLE, prompt.visibility)
        assertEquals(config.main_page.txt_select_room, prompt.text.toString())

        rows(status).first { name(it) == "Exam Room 2" }.performClick()
        // Picking a valid room hides the prompt at once, before any confirm.
        assertEquals(View.GONE, prompt.visibility)
        confirm.performClick()
        settle(500)
        val comment = dialog(status) as DialogComment
        // The dialog heading joins the send text and the room name with one space.
        assertEquals(config.main_page.txt_send + " Exam Room 2", comment.requireView().findViewById<TextView>(R.id.textRoomStation).text.toString())
        comment.requireView().findViewById<EditText>(R.id.edtComment).setText("Needs a second opinion")
        comment.requireView().findViewById<View>(R.id.textConfirm).performClick()
        settle(4000) { dialog(status) is DialogSuccess }
        assertTrue(dialog(status) is DialogSuccess)
        with(body("AssignRoom")) {
            assertEquals(1002, get("queue_id").asInt)
            assertEquals(102, get("room_id").asInt)
            assertEquals("Needs a second opinion", get("comment").asString)
        }
        // Waits past the success dialog's delayed close.
        waitFor(2100)
        assertTrue(status.isFinishing)
    }

    @Test
    fun transferToADepartmentFromTheStealListSendsWithoutACommentWhenHidden() {
        // A second user at a station whose code contains a comma.
        val queue = openQueue("nurse2", "LAB,01")
        val status = scan(queue, "QR2002")
        tap(status, config.main_page.txt_send_station!!)
        settle(4000) { rowTexts(status).contains("Radiology") }
        assertEquals(listOf("Outpatient Department", "Radiology"), rowTexts(status))
        rows(status).first { name(it) == "Radiology" }.performClick()
        status.findViewById<View>(R.id.mButtonConfirm).performClick()
        // No comment dialog opens for this setup; confirming goes straight to the request and its
        // success dialog.
        settle(4000) { dialog(status) is DialogSuccess }
        assertTrue(dialog(status) is DialogSuccess)
        with(body("TransferQueueCheckQueueDup")) {
            assertEquals(2002, get("queue_id").asInt)
            assertEquals("XRY01", get("station_list").asJsonArray[0].asJsonObject.get("station_code").asString)
            assertEquals(10, get("status").asInt)
            // With the comment hidden, the request carries a dash as its comment.
            assertEquals("-", get("comment").asString)
        }
        waitFor(2100)
        assertTrue(status.isFinishing)
    }

    @Test
    fun sortingStatusesKeepsTheSavedOrderAndHidesHiddenOnesCancelKeepsTheOld() {
        val queue = openQueue()
        val status = manageScreen(queue, "B002")
        val before = rowTexts(status.get())

        var sort = openSort(status)
        assertEquals(config.main_page.txt_sort_drag_status, sort.findViewById<TextView>(R.id.textSortQueue).text.toString())
        assertEquals(before, dragRows(sort).map(::name))
        // One move step, so moving 2 to 1 swaps the second and third rows.
        drag(sort, 2, 1)
        dragRows(sort).first { name(it) == "No answer" }.findViewById<View>(R.id.buttonDelete).performClick()
        closeSort(sort, R.id.mSaveOrderItem, status)
        // Builds the expected order from before: the row at 2 moves to 1, then No answer is
        // dropped as hidden; rows A, B, C, No answer become A, C, B.
        val saved = before.toMutableList().apply { add(1, removeAt(2)); remove("No answer") }
        assertEquals(saved, rowTexts(status.get()))

        sort = openSort(status)
        drag(sort, 0, 1)
        // Cancel must leave the saved order as it was, even after a drag.
        closeSort(sort, R.id.mCancelOrderItem, status)
        assertEquals(saved, rowTexts(status.get()))
    }

    @Test
    fun sortingRoomsAndDepartmentsKeepsTheirOrderAndHiddenOnes() {
        val queue = openQueue()
        val status = manageScreen(queue, "B002")
        tap(status.get(), "Send to room")
        settle(4000) { rowTexts(status.get()).contains("Exam Room 2") }
        var sort = openSort(status)
        assertEquals(config.main_page.txt_sort_drag_room, sort.findViewById<TextView>(R.id.textSortQueue).text.toString())
        assertEquals(config.main_page.txt_sort_drag_room_save, sort.findViewById<TextView>(R.id.mSaveOrderItem).text.toString())
        drag(sort, 0, 1)
        closeSort(sort, R.id.mSaveOrderItem, status)
        // With two rooms, one move reverses the list.
        assertEquals(listOf("Exam Room 3 (Pediatrics)", "Exam Room 2"), rowTexts(status.get()))

        status.get().finish()
        val other = manageScreen(queue, "D005")
        tap(other.get(), "Send to department")
        settle(4000) { rowTexts(other.get()).contains("Radiology") }
        sort = openSort(other)
        assertEquals(config.main_page.txt_sort_drag_station, sort.findViewById<TextView>(R.id.textSortQueue).text.toString())
        assertEquals(config.main_page.txt_sort_drag_station_save, sort.findViewById<TextView>(R.id.mSaveOrderItem).text.toString())
        dragRows(sort).first { name(it) == "Laboratory" }.findViewById<View>(R.id.buttonDelete).performClick()
        closeSort(sort, R.id.mSaveOrderItem, other)
        // Hiding Laboratory leaves Radiology as the only department.
        assertEquals(listOf("Radiology"), rowTexts(other.get()))
    }

    /**
     * A001 is opened twice; the second screen finishes it, so the first screen's later call again
     * is refused by the server.
     */
    @Test
    fun aCallTheServerRefusesShowsItsMessageAndKeepsTheLogin() {
        val queue = openQueue()
        val first = manage(queue, "A001")
        val second = manage(queue, "A001")
        tap(second, "Finished")
        settle(4000) { second.isFinishing }
        tap(first, config.main_page.adapter_queue.txt_call_again!!)
        settle(4000) { alertText()?.contains("The queue A001 is closed") == true }
        // Presses OK on every showing alert, since more than one may be open here.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { (it as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        settle(300)
        assertEquals(null, startedActivity(first))
        // The refusal must not log the user out: no screen starts and the token stays.
        assertTrue(pref.userToken.isNotEmpty())
    }

    /** Takes [action] on the status screen, picks [target] in its list and confirms it, which opens the comment dialog. */
    private fun confirmTarget(status: FragmentActivity, action: String, target: String) {
        // Tapping the action loads the target list; the wait lasts until the target row appears.
        tap(status, action)
        settle(4000) { rowTexts(status).contains(target) }
        rows(status).first { name(it) == target }.performClick()
        status.findViewById<View>(R.id.mButtonConfirm).performClick()
        settle(500)
    }

    /** Confirms a transfer from [status] to [target] and leaves the screen before the request has run. */
    private fun leaveWhileSending(status: ActivityController<ContainerContentActivity>, action: String, target: String) {
        // New-thread work is sent to a held TestScheduler only while confirm is tapped, so the
        // request cannot run before the screen is destroyed, and later work runs normally.
        confirmTarget(status.get(), action, target)
        val held = TestScheduler()
        RxJavaPlugins.setNewThreadSchedulerHandler { held }
        (dialog(status.get()) as DialogComment).requireView().findViewById<View>(R.id.textConfirm).performClick()
        RxJavaPlugins.setNewThreadSchedulerHandler(null)
        status.pause().stop().destroy()
        // Runs the held work only after destroy, so its answer reaches a screen that is gone.
        held.triggerActions()
        settle(1000)
    }

    /**
     * Collects Rx errors instead of letting them escape, so the test can require that none
     * occurred; reset in finally keeps other tests unaffected.
     */
    @Test
    fun leavingATransferBeforeItsAnswerClosesQuietly() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val queue = openQueue()
            leaveWhileSending(manageScreen(queue, "B002"), "Send to room", "Exam Room 2")
            leaveWhileSending(manageScreen(queue, "D005"), "Send to department", "Radiology")
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * recreate rebuilds each screen with its saved state as a rotation does, and both lists must
     * come back with the same rows.
     */
    @Test
    fun theStatusAndSortScreensComeBackAfterARotation() {
        val queue = openQueue()
        val status = manageScreen(queue, "B002").recreate()
        settle(2000) { rows(status.get()).isNotEmpty() }
        val before = rowTexts(status.get())
        assertTrue(before.contains("Finished"))
        status.get().findViewById<View>(R.id.mOrderingItem).performClick()
        // Built from the status screen's intent without stopping the status screen first.
        val sort = Robolectric.buildActivity(SortDragActivity::class.java, startedIntent(status.get())!!).setup().recreate()
        settle(2000) { dragRows(sort.get()).isNotEmpty() }
        assertEquals(config.main_page.txt_sort_drag_status, sort.get().findViewById<TextView>(R.id.textSortQueue).text.toString())
        assertEquals(before, dragRows(sort.get()).map(::name))
    }

    /**
     * Recreating while the comment dialog is open must drop the dialog and send no transfer.
     */
    @Test
    fun theCommentDialogClosesWhenTheScreenIsRecreated() {
        val queue = openQueue()
        val status = manageScreen(queue, "B002")
        confirmTarget(status.get(), "Send to room", "Exam Room 2")
        assertTrue(dialog(status.get()) is DialogComment)
        status.recreate()
        settle(1000)
        assertEquals(null, dialog(status.get()))
        assertTrue(requestsTo("AssignRoom").isEmpty())
    }
}
