package com.badsmm.yybbb

import java.io.Serializable

// Request and response beans of app.ui.network.ApiService (Baidu AI and the app's backend).

/** Landmark recognition: {log_id, result:{landmark}}. */
class LocationIdentyResponse : Serializable {
    var log_id: Long = 0
    /**
     * Null on an error answer; PhotoPreviewActivity then reports a failed recognition.
     */
    var result: LocationIdentyResult? = null
}

class LocationIdentyResult : Serializable {
    var landmark: String? = null
}

/** Red wine recognition: {log_id, result:{wineNameCn, ...}}. */
class RedWineResponse : Serializable {
    var log_id: Long = 0
    /**
     * Null on an error answer, which PhotoPreviewActivity reports as a failed recognition.
     */
    var result: com.data.bean.ResultResponse? = null
}

/** Vehicle certificate OCR: {log_id, words_result:{field:value}}. */
class CarQualityResponse : Serializable {
    var log_id: Long = 0
    var words_result: Map<String, Any?>? = null
}

/** Business licence OCR: {log_id, words_result:{field:{words}}}. */
class BusinessLicenseResponse : Serializable {
    var log_id: Long = 0
    var words_result_num: Int = 0
    /**
     * Same rule: null here means a failed recognition on the preview page.
     */
    var words_result: com.data.bean.ResultsResponse? = null
}

/** General OCR (ocr/v1/general_basic): {log_id, words_result:[{words}]}. */
class SupScanBean {
    /**
     * Unlike the other responses this class is not Serializable, so it cannot go into an Intent as
     * one.
     */
    var log_id: Long = 0
    var words_result: List<Words>? = null

    class Words {
        var words: String? = null
    }
}

/** Stretch restore: {log_id, image (base64)}. */
class StretchRestoreResponse : Serializable {
    var log_id: Long = 0
    var image: String? = null
}

/** Picture translation data: {from, to, content:[{src, dst}], sumSrc, sumDst, pasteImg}. */
class TranslationResponse : Serializable {
    var from: String? = null
    var to: String? = null
    var content: List<Map<String, Any?>>? = null
    var sumSrc: String? = null
    var sumDst: String? = null
    var pasteImg: String? = null
}

/** A card type on the camera screen, and whether it is the selected one. */
data class CardItem(var type: String?, var isSelect: Boolean)

/** Feedback sent to the app's backend. */
class FeedbackRequest {
    /**
     * Every field has a non-null default, so an unset field is "" or 0, never null.
     */
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 0
}

class ConfigListRequest {
    var appSource: String = ""
    var appVersion: String = ""
    var channelName: String? = null
    var configKey: String = ""
}

/** One config entry of the app's backend: its value (a JSON text) and status (1 = in force). */
class ConfigInfoList {
    var configValue: String? = null
    var status: Int? = null
}

/** The value of the config "version_message_info": the newest version and where to get it. */
class VersionConfig {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    /**
     * Nullable with a null default, so it stays null, not false, until a value is set.
     */
    var mustUpdate: Boolean? = null
}

class ProtocolInfo {
    var type: String? = null
    var url: String? = null
}
