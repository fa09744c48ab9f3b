/*
 * Shows the selectable languages in a list and switches the app's language when a row is tapped.
 * Rows come from the login config when statusConnect is 0 and from the settings list otherwise;
 * the row whose code equals GlobalVar.langCode is coloured and checked. A tap resolves a config
 * file URL and downloads it with Fuel. A parsed file with a version replaces the one stored in
 * Hawk and updates the GlobalVar language fields and the language auth file. The caller learns the
 * outcome only through callBack(success, message), invoked from the response handler.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.orhanobut.hawk.Hawk

import java.util.Date

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.DataConfigLanguageHospital
import queq.hospital.room.datamodel.Language
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.utils.checkLinkLanguage
import queq.hospital.room.utils.getDataConfigLanguage

import timber.log.Timber

/**
 * statusConnect selects the data source for counting, binding and clicks alike, so these three
 * branches must stay in step; isConnect is only exposed, never read here.
 */
class LanguageAdapter(
        private val context: Context,
        private val dataLogin: DataConfigLanguageHospital,
        private val dataSetting: List<Language>,
        val isConnect: Boolean,
        private val statusConnect: Int,
        private val callBack: (Boolean, String) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectPosition = 0
    var lang = "th"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_item_choice_language_login, parent, false)

        return HolderLanguage(view)
    }

    override fun getItemCount(): Int {
        // Only 0 selects the login list; any other value, including negatives, selects
        // dataSetting.
        return if (statusConnect == 0) {
            dataLogin.lang.size
        } else {
            dataSetting.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bindItem = (holder as HolderLanguage)

        if (statusConnect == 0) {
            // The divider is hidden only on the last row, e.g. with 3 languages position 2; it is
            // set both ways because holders are recycled.
            if (position == dataLogin.lang.size - 1) bindItem.viewLine.visibility =
                    View.GONE else bindItem.viewLine.visibility = View.VISIBLE
            bindItem.item.text = dataLogin.lang[position].label
            // The highlight follows the global current code, not selectPosition, so a row looks
            // selected only after a successful download and a rebind.
            if (GlobalVar.langCode == dataLogin.lang[position].code) {
                bindItem.item.setTextColor(context.resources.getColor(R.color.colorTypeA))
                bindItem.iconCheck.visibility = View.VISIBLE
            } else {
                bindItem.item.setTextColor(context.resources.getColor(R.color.colorBlack))
                bindItem.iconCheck.visibility = View.GONE
            }

        } else {

            if (position == dataSetting.size - 1) bindItem.viewLine.visibility =
                    View.GONE else bindItem.viewLine.visibility = View.VISIBLE
            bindItem.item.text = dataSetting[position].lang_name
            if (GlobalVar.langCode == dataSetting[position].lang) {
                bindItem.item.setTextColor(context.resources.getColor(R.color.colorTypeA))
                bindItem.iconCheck.visibility = View.VISIBLE
            } else {
                bindItem.item.setTextColor(context.resources.getColor(R.color.colorBlack))
                bindItem.iconCheck.visibility = View.GONE
            }
        }


        // The listener captures the position from bind time; a rebind replaces it.
        bindItem.lineLangLogin.setOnClickListener {

            if (statusConnect == 0) {
                // In login mode the URL is stored before the download, whatever its result; in
                // settings mode only a non-empty resolved link is stored.
                GlobalVar.urlFileConfigLanguage = dataLogin.lang[position].link
                requestConfig(dataLogin.lang[position].link, dataLogin.lang[position].code, dataLogin.lang[position].label)
            } else {
                val urlFileConfigLanguage = checkLinkLanguage(dataSetting[position].lang)
                if (urlFileConfigLanguage != "") {

                    GlobalVar.urlFileConfigLanguage = urlFileConfigLanguage
                    requestConfig(urlFileConfigLanguage, dataSetting[position].lang, dataSetting[position].lang_name)
                } else {
                    // No link for the chosen language: reload the current one
                    val lang = GlobalVar.langCode
                    val langName = GlobalVar.langName
                    requestConfig(checkLinkLanguage(lang), lang, langName)
                }


            }

            // Only the tapped row is rebound; its check mark reflects whatever GlobalVar.langCode
            // holds at that moment, since the download finishes later.
            selectPosition = position

            Timber.d(" responseLanguage : $position")

            notifyItemChanged(selectPosition)
        }
    }

    private fun requestConfig(url: String, langCode: String, langName: String) {
        // Appends ?t= with the current time in milliseconds so each request URL differs; this
        // assumes url carries no query string yet.
        val urlTimeStamp = "$url?t=${Date().time}"
        Timber.d("urlTimeStamp : $urlTimeStamp")
        Fuel.get(urlTimeStamp).responseString { request, response, result ->
            val responseFiles = result.component1()
            if (responseFiles != null) {
                try {
                    // An empty file or one without a version is refused as a format error,
                    // before anything stored changes.
                    val configLanguage = Gson()
                        .fromJson(responseFiles, DataConfigLanguage::class.java)
                        ?.takeIf { it.version != null } ?: throw JsonSyntaxException("no version")
                    // The old entry is removed before the new one is written under the same key.
                    Hawk.delete("DataConfigLanguage")
                    Hawk.put("DataConfigLanguage", configLanguage)
                    Timber.d("reQuestConfig Success: $result")
                    // The version cannot be null here because takeIf refused null versions above.
                    GlobalVar.versionLanguageConfig = configLanguage.version!!
                    GlobalVar.langCode = langCode
                    GlobalVar.langName = langName

                    // The auth file is cleared and rewritten with the new code so the chosen
                    // language is kept on disk.
                    val autoLogin: AutoLogin = AutoLogin(context)
                    autoLogin.clearAuthFileLang()
                    autoLogin.writeAuthFileLang(GlobalVar.langCode)
                    Timber.d("GlobalVar.langCode adapter: ${GlobalVar.langCode} , ${autoLogin.readAuthFileLang()}")


                    Timber.d("reQuestConfig 1: ${GlobalVar.urlFileConfigLanguage}")
                    Timber.e("txt_more_detail asObject : ${configLanguage.main_page.txt_more_detail}")
                    val configLan =
                        getDataConfigLanguage(context)
                    Timber.e("txt_more_detail adapter : 1 :${configLan.main_page.txt_more_detail} / 2:${configLan.main_page.txt_fill_detail} / 3:${configLan.main_page.txt_send_cancel} / 4:${configLan.main_page.txt_send_confirm} / 5:${configLan.main_page.txt_send} / 6: ${configLan.main_page.adapter_queue.txt_more_info}")

                    // Success is reported only after Hawk, GlobalVar and the auth file are all
                    // updated.
                    callBack(true, "")

                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    // The message names what follows the first "hp/", e.g. ".../hp/lang/en.json"
                    // gives "lang/en.json"; without "hp/" the whole url is used. Exceptions other
                    // than JsonSyntaxException are not caught here.
                    val subFile = url.substringAfter("hp/")
                    Timber.d("reQuestConfig JsonSyntaxException: $e")
                    callBack(false, "Please check the format : $subFile ")
                }

            } else {
                Timber.d("reQuestConfig Data : Null")

                // A failed download changes nothing stored and reports failure with an empty
                // message.
                callBack(false, "")
            }
        }
    }
}
