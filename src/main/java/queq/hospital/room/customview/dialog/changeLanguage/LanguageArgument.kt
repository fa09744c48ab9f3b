package queq.hospital.room.customview.dialog.changeLanguage

import java.io.Serializable
import java.util.ArrayList
import queq.hospital.room.datamodel.Language

/**
 * Wraps the language list so that it can travel in a fragment Bundle as a Serializable.
 */
class LanguageArgument(var languageList : ArrayList<Language>) : Serializable
