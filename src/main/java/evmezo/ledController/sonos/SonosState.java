/*
 * Carries the artist and title of the Sonos player's current track, filled from JSON through the
 * setters; the application builds its now-playing text from them.
 */
package evmezo.ledController.sonos;

/**
 * JSON of the Sonos HTTP API's state; only the current track is read.
 */
public class SonosState {

    /**
     * Stays null when the JSON has no currentTrack.
     */
    Track currentTrack;

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(final Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {

        String artist;
        String title;

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public void setArtist(final String artist) {
            this.artist = artist;
        }

        public void setTitle(final String title) {
            this.title = title;
        }
    }
}
