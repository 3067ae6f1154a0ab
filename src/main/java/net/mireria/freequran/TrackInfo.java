/*
 * Holds track metadata strings (title, artist, album and year), all starting as empty strings
 * rather than null, plus a list and the Settings it was made with. Of these, only artist, album
 * and year have getters.
 */
package net.mireria.freequran;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo
{

   TrackInfo(Settings settings){
      owner = settings;
      title = "";
      artist = "";
      album = "";
      year = "";
      items = new ArrayList();
   }

   // Made without an owner: nothing reads it.
   static TrackInfo empty(){
      return new TrackInfo(null);
   }

   String getArtist(){
      return artist;
   }

   String getAlbum(){
      return album;
   }

   String getYear(){
      return year;
   }

   final Settings owner;
   String title;
   String artist;
   String album;
   String year;
   List items;
}
