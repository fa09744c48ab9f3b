/*
 * Holds one queue entry as a Serializable bean of plain getters and setters with no validation. It
 * also exposes a view type number through QueueViewType, so a list adapter can pick a row layout
 * per item. Some fields have no initializer and start null: q_qr, q_type, q_no, time, status and
 * station_name. Most other strings start empty, and the ints start at zero. The constructor only
 * changes is_click from its default.
 */
package queq.hospital.room.datamodel;

import java.io.Serializable;

import queq.hospital.room.adapter.QueueViewType;

public class Queue implements Serializable, QueueViewType {

    /**
     * Starts at 0. Only the getter implements QueueViewType; the setter is an ordinary method that
     * callers use to choose the row type.
     */
    private int itemViewType;
    @Override public int getQueueItemViewType() {
        return itemViewType;
    }
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    private String q_qr;
    private int q_id;
    private String q_type;
    private String q_no;
    private String time;
    /**
     * This boolean and the int call_queue field are set separately. Nothing in this class keeps
     * the two in step.
     */
    private boolean isCallQueue = false;
    private String status;
    private int r_id = 0;
    private int customer_id = 0;
    private String citizen_id = ""; //บัตรประชาชน
    private String hn_code = "";
    private int patient_type_id = 0;
    private String ap_date = "";
    private String t_slot = "";
    private String remark = "";
    private int s_id = 0;

    private String station_name;
    private int order_no = 0;
    private int call_queue = 0;

    /**
     * This is a boxed Boolean, unlike isCallQueue. It is null until the constructor or setIs_click
     * assigns it.
     */
    private Boolean is_click;
    private int priority_no = 0;

    /**
     * The int status_id and the String status are independent fields; setting one does not change
     * the other.
     */
    private int status_id = 0;
    /**
     * This field is separate from q_qr. QR_code starts as an empty string, while q_qr starts null.
     */
    private String QR_code = "";

    private int q_cus_level = 0;

    public Boolean getIs_click() {
        return is_click;
    }


    public int getPriority_no() {
        return priority_no;
    }


    public void setPriority_no(int priority_no) {
        this.priority_no = priority_no;
    }


    private String ap_slot = "";

    /**
     * comment and flag_comment are boxed Booleans that start false. Their setters accept null, and
     * unboxing a null result into a boolean throws NullPointerException. The Boolean comment and
     * the String comments are different fields with near-identical accessor names.
     */
    private Boolean comment = false;
    private String comments = "";

    private Boolean flag_comment = false;
    public Boolean getFlag_comment() {
        return flag_comment;
    }

    public void setFlag_comment(Boolean flag_comment) {
        this.flag_comment = flag_comment;
    }

    public Boolean getComment() {
        return comment;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * init is another boxed Boolean that starts false and follows the same null rule as comment.
     */
    private Boolean init = false;

    public Boolean getInit() {
        return init;
    }

    public void setInit(Boolean init) {
        this.init = init;
    }

    public void setIs_click(Boolean is_click) {
        this.is_click = is_click;
    }



    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }



    public int getOrder_no() {
        return order_no;
    }

    public void setOrder_no(int order_no) {
        this.order_no = order_no;
    }

    /**
     * priority_no and order_no are already 0 from their initializers. is_click is the only value
     * this constructor changes. Without it, getIs_click would return null for a new Queue.
     */
    public Queue(){
        is_click = true;
        priority_no = 0;
        order_no = 0;
    }

    public String getQ_qr() {
        return q_qr;
    }

    public void setQ_qr(String q_qr) {
        this.q_qr = q_qr;
    }

    public int getQ_id() {
        return q_id;
    }

    public void setQ_id(int q_id){
        this.q_id = q_id;
    }

    public String getQ_type() {
        return q_type;
    }

    public void setQ_type(String q_type) {
        this.q_type = q_type;
    }

    public String getQ_no() {
        return q_no;
    }

    public void setQ_no(String q_no) {
        this.q_no = q_no;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCallQueue() {
        return isCallQueue;
    }

    /**
     * The parameter name differs from the field name, so the assignment needs no this qualifier.
     */
    public void setCallQueue(boolean callQueue) {
        isCallQueue = callQueue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getR_id() {
        return r_id;
    }

    public void setR_id(int r_id) {
        this.r_id = r_id;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public String getCitizen_id() {
        return citizen_id;
    }

    public void setCitizen_id(String citizen_id) {
        this.citizen_id = citizen_id;
    }

    public String getHn_code() {
        return hn_code;
    }

    public void setHn_code(String hn_code) {
        this.hn_code = hn_code;
    }

    public int getPatient_type_id() {
        return patient_type_id;
    }

    public void setPatient_type_id(int patient_type_id) {
        this.patient_type_id = patient_type_id;
    }

    public String getAp_date() {
        return ap_date;
    }

    public void setAp_date(String ap_date) {
        this.ap_date = ap_date;
    }

    public String getT_slot() {
        return t_slot;
    }

    public void setT_slot(String t_slot) {
        this.t_slot = t_slot;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getQR_code() {
        return QR_code;
    }

    public void setQR_code(String QR_code) {
        this.QR_code = QR_code;
    }

    public String getAp_slot() {
        return ap_slot;
    }

    public void setAp_slot(String ap_slot) {
        this.ap_slot = ap_slot;
    }

    public int getCall_queue() {
        return call_queue;
    }

    public void setCall_queue(int call_queue) {
        this.call_queue = call_queue;
    }

    public int getQ_cus_level() {
        return q_cus_level;
    }

    public void setQ_cus_level(int q_cus_level) {
        this.q_cus_level = q_cus_level;
    }
}
