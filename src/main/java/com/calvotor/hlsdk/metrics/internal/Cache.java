package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.utilities.Crc;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

// Caches metrics data after it's been generated to be sent later on
public class Cache
{
    public final static String CACHE_FILE_EXTENSION = ".hlsdk.metrics.cache";
    public final static int    MAX_FILE_CACHE_SIZE  = 10;
    public final static String SAVE_PING_FILE_NAME = "ping.hlsdk.metrics.data";

    private Context           mCurrentContext = null;
    private Logging.DebugChannel   mDebugChannel   = null;
    private ArrayList<String> mAvailableCache = null;
    public final static String SAVE_CURRENT_FILE_NAME = "active.hlsdk.metrics.data";



    /**
     * Reads a single string written by serialiseStringObject. The file is deleted afterwards,
     * whatever the outcome, so a second call returns null.
     */
    private String deserialiseStringObject(String filename)
    {
        FileInputStream        read_stream            = null;
        ObjectInputStream      object_read_stream     = null;
        String                 return_object          = null;

        try
        {
            //
            // Attempt to open an IO stream and load in the saved details
            //

            read_stream        = mCurrentContext.openFileInput(filename);
            object_read_stream = new ObjectInputStream(read_stream);
        }
        catch (FileNotFoundException ex)
        {
            //
            // No cached file could be found
            //
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open save file %s to load the metrics data from", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        if (object_read_stream != null)
        {
            try
            {
                return_object              = (String)object_read_stream.readObject();
            }
            catch (Exception ex)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read save file %s to load the metrics data from", filename);
                Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
            }
        }

        try
        {
            //
            // Close the read stream
            //

            if (object_read_stream != null)
            {
                object_read_stream.close();
            }

            if (read_stream != null)
            {
                read_stream.close();
            }
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to load the metrics data from", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        //
        // Finally delete the file!
        //

        mCurrentContext.deleteFile(filename);

        return return_object;
    }

    /**
     * Reads every string written by serialiseJSONObject and parses each as JSON. The file is
     * deleted after reading, even on failure, so a read consumes it. Returns null if the file is
     * missing, empty or unreadable.
     */
    private List<JSONObject> deserialiseJSONObject(String filename)
    {
        FileInputStream        read_stream           = null;
        ObjectInputStream      object_read_stream           = null;
        List<JSONObject>       return_event_data_objects    = null;

        try
        {
            //
            // Attempt to open an IO stream and load in the saved details
            //

            read_stream        = mCurrentContext.openFileInput(filename);
            object_read_stream = new ObjectInputStream(read_stream);
        }
        catch (FileNotFoundException ex)
        {
            //
            // No cached file could be found
            //
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open save file %s to load the metrics data from", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        if (object_read_stream != null)
        {
            try
            {
                String read_object     = null;

                do
                {
                    if ((read_object = (String)object_read_stream.readObject()) != null)
                    {
                        if (return_event_data_objects == null)
                        {
                            return_event_data_objects = new ArrayList<JSONObject>();
                        }

                        return_event_data_objects.add(new JSONObject(read_object));
                    }
                }
                while (read_object != null);
            }
            catch (EOFException ex)
            {
                //
                // This is a normal way of exiting this infinite loop
                //
            }
            catch (Exception ex)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read save file %s to load the metrics data from", filename);
                Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());

                //
                // As this will have forced an error then we need to drop the return_event_data objects
                // as we could have some amount of objects within this and this may have a double up
                //

                return_event_data_objects = null;
            }
        }

        try
        {
            //
            // Close the read stream
            //

            if (object_read_stream != null)
            {
                object_read_stream.close();
            }

            if (read_stream != null)
            {
                read_stream.close();
            }
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to load the metrics data from", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        //
        // Finally delete the file!
        //

        mCurrentContext.deleteFile(filename);

        return return_event_data_objects;
    }

    /**
     * Replaces the file with one serialised string. An empty string writes nothing, leaves any
     * existing file in place and returns false.
     */
    private boolean serialiseStringObject(String event_data_string, String file_name)
    {
        boolean                result                   = true;
        FileOutputStream       write_stream             = null;
        ObjectOutputStream     object_write_stream      = null;

        if (event_data_string.length() == 0)
        {

            return false;
        }

        try
        {
            //
            // Attempt to open an IO stream and save the event data
            //

            write_stream        = mCurrentContext.openFileOutput(file_name, Context.MODE_PRIVATE);
            object_write_stream = new ObjectOutputStream(write_stream);
        }
        catch (Exception ex)
        {
            result = false;

            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create save file %s to save the metrics data too", file_name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        if (object_write_stream != null)
        {
            try
            {
                object_write_stream.writeObject(event_data_string);
            }
            catch (Exception ex)
            {
                result = false;

                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to save file %s to save the metrics data too", file_name);
                Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
            }
        }

        try
        {
            //
            // Close the write stream
            //

            if (object_write_stream != null)
            {
                object_write_stream.close();
            }

            if (write_stream != null)
            {
                write_stream.close();
            }
        }
        catch (Exception ex)
        {
            result = false;

            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to save the metrics data too", file_name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        return result;
    }

    /**
     * Rewrites the file with the new events followed by any events already stored in it, because
     * reading the old file deletes it. The caller's list is changed in place: stored events are
     * added to it, and it is cleared only when clear_after is set and every step succeeded.
     */
    private boolean serialiseJSONObject(List<JSONObject> event_data_object, String file_name, boolean clear_after)
    {
        boolean                result                   = true;
        FileOutputStream       write_stream             = null;
        ObjectOutputStream     object_write_stream      = null;
        List<JSONObject>       existing_event_data      = null;

        // An empty list leaves any existing file untouched and reports failure.
        if (event_data_object.size() == 0)
        {

            return false;
        }

        //
        // Attempt to read in an existing save file
        //

        existing_event_data = deserialiseJSONObject(file_name);

        if (existing_event_data != null)
        {
            //
            // As we have existing events stored then append these to the list that we are going to save more
            //

            event_data_object.addAll(existing_event_data);
        }

        try
        {
            //
            // Attempt to open an IO stream and save the event data
            //

            write_stream        = mCurrentContext.openFileOutput(file_name, Context.MODE_PRIVATE);
            object_write_stream = new ObjectOutputStream(write_stream);
        }
        catch (Exception ex)
        {
            result = false;

            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create save file %s to save the metrics data too", file_name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        if (object_write_stream != null)
        {
            Iterator<JSONObject> iterator = event_data_object.iterator();

            while (iterator.hasNext())
            {
                try
                {
                    JSONObject current_event  = iterator.next();

                    object_write_stream.writeObject(current_event.toString());
                }
                catch (Exception ex)
                {
                    result = false;

                    Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to save file %s to save the metrics data too", file_name);
                    Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
                    break;
                }
            }
        }

        try
        {
            //
            // Close the write stream
            //

            if (object_write_stream != null)
            {
                object_write_stream.close();
            }

            if (write_stream != null)
            {
                write_stream.close();
            }
        }
        catch (Exception ex)
        {
            result = false;

            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to save the metrics data too", file_name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        //
        // Need to finally clear the list if we are told too and the save was successful
        //

        if (result && clear_after)
        {
            event_data_object.clear();
        }

        return result;
    }

    /**
     * MODE_PRIVATE replaces any file with the same name. Failures are only logged; a partly
     * written file will not pass verifyCachedFile and is discarded when it is next picked.
     */
    private void writeMetricsDataToFile(String data, String filename)
    {
        FileOutputStream       write_stream             = null;
        OutputStreamWriter     output_stream_writer     = null;

        try
        {
            //
            // Attempt to create an IO stream to write the data
            //

            write_stream = mCurrentContext.openFileOutput(filename, Context.MODE_PRIVATE);
            output_stream_writer        = new OutputStreamWriter(write_stream);
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create cache file %s to save the metrics data for later", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }

        if (output_stream_writer != null)
        {
            try
            {
                //
                // Write the data to the file
                //

                output_stream_writer.write(data);
            }
            catch (Exception ex)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to cache file %s to save the metrics data for later", filename);
                Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
            }
        }

        try
        {
            //
            // Now close off the output stream
            //

            if (output_stream_writer != null)
            {
                output_stream_writer.close();
            }

            if (write_stream != null)
            {
                write_stream.close();
            }
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close cache file %s to save the metrics data for later", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
        }
    }

    /**
     * Returns only the first line of the file, or null if it cannot be opened or is empty.
     */
    private String readMetricsDataFromFile(String filename)
    {
        String                 data_for_return          = null;
        InputStreamReader      input_stream_reader      = null;
        FileInputStream        read_stream              = null;

        try
        {
            //
            // Attempt to open a stream so that we can read in the cached data
            //

            read_stream = mCurrentContext.openFileInput(filename);

            if (read_stream == null)
            {
                return null;
            }
            else
            {
                input_stream_reader = new InputStreamReader(read_stream);
            }
        }
        catch (Exception ex)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open cache file %s to resend the metrics data", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
            return null;
        }

        if (input_stream_reader != null)
        {
            BufferedReader buffered_reader = new BufferedReader(input_stream_reader);

            try
            {
                data_for_return = buffered_reader.readLine();
            }
            catch (Exception ex)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read cache file %s to resend the metrics data", filename);
                Logging.log(mDebugChannel, Logging.Level.ERROR, ex.getMessage());
            }
            finally
            {
                //
                // Closing the buffered reader closes the reader and the file stream under it
                //

                try
                {
                    buffered_reader.close();
                }
                catch (Exception ex)
                {
                    Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close cache file %s", filename);
                }
            }
        }

        return data_for_return;
    }

    /**
     * A name like "1234567890123.4021.hlsdk.metrics.cache" gives the base "1234567890123.4021",
     * and the text after the last dot, 4021, is the checksum that the file's content must hash to.
     */
    private boolean verifyCachedFile(String filename)
    {
        //
        // Each file will be named in the format <start time>.<crc>.hlsdk.metrics.cache, and that's the crc we're validating against; hence filename <start time>.<crc>
        //

        String base_filename   = getBaseName(filename);
        int    extension_start = base_filename.lastIndexOf('.');
        long   crc_checksum    = 0;

        if (extension_start == 0)
        {
            return false;
        }

        //
        // Cool; we can read our crc then!
        //

        crc_checksum = Long.parseLong(base_filename.substring(extension_start + 1));

        // A checksum of zero is never accepted as valid.
        if (crc_checksum == 0)
        {
            return false;
        }

        //
        // Try and read in the data from the file
        //

        String file_content = readMetricsDataFromFile(filename);

        if ((file_content != null) && (file_content.length() != 0))
        {
            Crc.Value crc = Crc.generate(file_content);

            if (crc_checksum == crc.Crc())
            {
                //
                // It's all a pass!
                //

                return true;
            }
        }

        return false;
    }

    private String getBaseName(String filename)
    {
        //
        // Get the filename as it's saved without an extension
        //

        return filename.replace(CACHE_FILE_EXTENSION, "");
    }

    private String getFileName(String base_filename)
    {

        //
        // Get the filename as it should be saved including it's extension
        //

        return base_filename + CACHE_FILE_EXTENSION;
    }

    /**
     * Only names ending with CACHE_FILE_EXTENSION are kept, so the current data file and the ping
     * file are never counted or trimmed here. Sorting by name orders the files oldest first.
     */
    private ArrayList<String> getCachedEventFiles()
    {
        String[] file_names = mCurrentContext.fileList();

        //
        // Is there any files?
        //

        if ((file_names == null) || (file_names.length == 0))
        {
            return new ArrayList<String>();
        }

        //
        // Cool; we've got some so we need to strip out any files that aren't part of the hlsdk
        //

        ArrayList<String> file_names_array = new ArrayList<String>(Arrays.asList(file_names));

        //
        // Need to run through this array and remove any files that we shouldn't be including
        //

        Iterator<String> iterator = file_names_array.iterator();
        while (iterator.hasNext())
        {
            String current_file = iterator.next();

            //
            // Do we include this?
            //

            if (current_file.endsWith(CACHE_FILE_EXTENSION) == false)
            {
                //
                // We need to remove this file
                //

                iterator.remove();
            }
        }

        //
        // Finally we need to sort all of these!
        //

        Collections.sort(file_names_array);

        return file_names_array;
    }

    /**
     * Keeps at most MAX_FILE_CACHE_SIZE cache files by deleting the oldest, which come first in
     * sorted order. With 13 files, the first 3 are removed. Any failure is ignored, and the list
     * is reloaded from disk either way.
     */
    private void manageCachedFiles()
    {
        try
        {
            ArrayList<String> cached_files       = getCachedEventFiles();

            if (cached_files.size() > Cache.MAX_FILE_CACHE_SIZE)
            {
                //
                // There is more files to manage then we have at our limit
                //

                int files_for_removal_count = cached_files.size() - Cache.MAX_FILE_CACHE_SIZE;

                for (int file_index = 0; file_index < files_for_removal_count; file_index++)
                {
                    //
                    // Get rid of this file as we don't have enough space for it
                    //

                    String old_cache_file = cached_files.get(file_index);

                    mCurrentContext.deleteFile(old_cache_file);
                }
            }
        }
        catch (Exception ex)
        {

        }

        mAvailableCache = getCachedEventFiles();
    }

    /**
     * Returns the newest cache file whose content passes verification, or null once none is left.
     * Files are sorted by name and names start with the millisecond time, so the last entry is the
     * newest as long as the times have the same number of digits. With remove_from_array false, a
     * valid file stays in the list, so repeated peeks return the same file until a pop.
     */
    private String getMostRecentCachedFile(boolean remove_from_array)
    {
        while (mAvailableCache.size() > 0)
        {
            //
            // Let's read in the most recent cached file and then verify it's actual data
            //

            String active_filename = mAvailableCache.get(mAvailableCache.size() - 1);

            if (remove_from_array)
            {
                mAvailableCache.remove(mAvailableCache.size() - 1);
            }

            if (verifyCachedFile(active_filename))
            {
                return active_filename;
            }

            Logging.log(mDebugChannel, Logging.Level.WARNING, "Discarding cache file %s as it's content cannot be verified", active_filename);

            //
            // This cannot be verified so delete it!
            //

            mCurrentContext.deleteFile(active_filename);

            // A file that fails verification is deleted and dropped from the list in both modes,
            // so the loop always shrinks the list and ends.
            if (remove_from_array == false)
            {
                mAvailableCache.remove(mAvailableCache.size() - 1);
            }
        }

        return null;
    }



    //
    // Creates the object for when the class should write to the debug channel
    //

    public Cache(Logging.DebugChannel debug_channel)
    {
        // The context comes from Properties, so it must be set there before this object performs
        // any file operation.
        mDebugChannel   = debug_channel;
        mCurrentContext = Properties.context();
    }

    public void initialiseCacheList()
    {
        manageCachedFiles();

        mAvailableCache = getCachedEventFiles();
    }

    /**
     * The file name holds the write time and the CRC of the data, and verifyCachedFile later
     * checks the CRC against the content. Locale.UK keeps the digits in plain ASCII so the name
     * can be parsed back with Long.parseLong.
     */
    public void cacheData(String data)
    {
        Crc.Value cache_crc = Crc.generate(data);

        String    filename = String.format(Locale.UK, "%d.%d", System.currentTimeMillis(), cache_crc.Crc());

        writeMetricsDataToFile(data, getFileName(filename));

        //
        // Talking of which, as we have a new cached file then we need to manage those
        //

        manageCachedFiles();

        //
        // We need to re-read in our cached files to up date it
        //

        mAvailableCache = getCachedEventFiles();
    }

    /**
     * Returns the newest verified cached data without removing it. Any unverifiable files met on
     * the way are deleted.
     */
    public String peekCachedData()
    {
        // mAvailableCache stays null until initialiseCacheList or cacheData has run.
        if ((mAvailableCache == null) || mAvailableCache.isEmpty())
        {
            return null;
        }

        //
        // Let's read in the most recent cached file and then verify it's actual data
        //

        String active_filename = getMostRecentCachedFile(false);

        if (active_filename == null)
        {

            return null;
        }

        return readMetricsDataFromFile(active_filename);
    }

    /**
     * Deletes the newest verified cache file, so the next peek moves on to the one before it.
     * Unverifiable files met on the way are also deleted.
     */
    public void popCachedData()
    {
        if ((mAvailableCache == null) || mAvailableCache.isEmpty())
        {
            return;
        }

        String active_filename = getMostRecentCachedFile(true);

        if (active_filename == null)
        {

            return;
        }

        //
        // Delete the most recent verified cache file
        //

        mCurrentContext.deleteFile(active_filename);
    }

    public void clearCurrentData()
    {
        mCurrentContext.deleteFile(SAVE_CURRENT_FILE_NAME);
    }

    public void clearPingEvents()
    {
        mCurrentContext.deleteFile(SAVE_PING_FILE_NAME);
    }

    /**
     * Reading consumes the file, so the data has to be saved again to survive another read.
     */
    public String getCurrentData()
    {
        String         saved_data            = null;

        //
        // Try and process this as a single string object.
        //

        saved_data = deserialiseStringObject(SAVE_CURRENT_FILE_NAME);

        return saved_data;
    }

    /**
     * The result of the write is not checked; this returns true for any non-null data, including
     * an empty string, which is not written.
     */
    public boolean saveCurrentData(String data)
    {
        boolean        return_data      = true;

        if (data == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to save the current metrics data when it has not been initialised");

            return_data = false;
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);

            return return_data;
        }

        serialiseStringObject(data, SAVE_CURRENT_FILE_NAME);

        return return_data;
    }

    //
    // Read this to get the event out so that it can be added to
    //
    public boolean appendPingEvents(Event event_object)
    {

        boolean        return_data      = true;
        List<JSONObject> ping_data = deserialiseJSONObject(SAVE_PING_FILE_NAME);

        //entry in cache exists
        if(ping_data != null)
        {
         event_object.appendEventData(ping_data);
        }

        return return_data;
    }

    /**
     * Any events still stored in the file are merged in and also left in the event's list, because
     * clear_after is false. The result is always true, even when the write fails or the list is
     * empty.
     */
    public boolean savePingEvents(Event event_object)
    {
        boolean        return_data      = true;

        serialiseJSONObject(event_object.getEventData(), SAVE_PING_FILE_NAME, false);

        return return_data;
    }
}
