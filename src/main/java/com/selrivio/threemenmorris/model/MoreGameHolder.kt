/*
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves its field
 * null instead of failing.
 */
package com.selrivio.threemenmorris.model

/** One game of the remote "more_games" map, read by Gson; the V2 texts win over the plain ones when set. */
class MoreGameHolder {
    var url: String? = null
    var packageName: String? = null
    var title: String? = null
    var titleV2: String? = null
    var desc: String? = null
    var descV2: String? = null
    var cta: String? = null
}
