/*
 * Holds either a playable stream (url, title, current song) or, through the second constructor,
 * only an error message, with the other fields left null.
 */
package bg.galdelio.hrivatev.model

class RadioItem {

    var url : String? = null
    var streamTitle : String? = null
    var currentSong : String? = null
    var errorMessage : String? = null

    constructor(url: String?, streamTitle: String, currentSong: String) {

        this.currentSong = currentSong
        this.streamTitle = streamTitle
        this.url = url

    }

    constructor(errorMessage: String) {

        this.errorMessage = errorMessage

    }

}
