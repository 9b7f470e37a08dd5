// Stand-in for wseemann's FFmpegMediaMetadataRetriever, whose served build loads Android-only
// native libraries when its class loads. This one hands the work on to the pure-Java JCodec,
// which reads H.264 video in MP4 and MOV files (whatever the file's name ends in).
// A file that JCodec can't read gives no frame, "0" for video_width and video_height (the
// callers parse both unguarded, so a size of 0 x 0 reaches Player2) and null for every other
// key. It throws nothing: VideoAdapter.createThumbnail calls it unguarded in a background task.
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    private String path;
    private final Map<String, String> metadata = new HashMap<>();

    public void setDataSource(String path) {
        this.path = path;
        metadata.clear();
        metadata.put("video_width", "0");
        metadata.put("video_height", "0");
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(path))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
            List<DemuxerTrack> audioTracks = demuxer.getAudioTracks();
            if (!audioTracks.isEmpty()) {
                metadata.put("audio_codec", codecName(audioTracks.get(0).getMeta()));
            }
            DemuxerTrackMeta video = demuxer.getVideoTrack().getMeta();
            Size size = video.getVideoCodecMeta().getSize();
            metadata.put("video_width", String.valueOf(size.getWidth()));
            metadata.put("video_height", String.valueOf(size.getHeight()));
            // D_90, D_180 and D_270 are clockwise degrees, as the platform's rotate key. Like
            // FFmpeg, an unrotated video (D_0) has no rotate tag.
            if (video.getOrientation() != DemuxerTrackMeta.Orientation.D_0) {
                metadata.put("rotate", video.getOrientation().name().substring(2));
            }
            metadata.put("video_codec", codecName(video));
            DecimalFormat fps = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
            metadata.put("framerate", fps.format(video.getTotalFrames() / video.getTotalDuration()));
        } catch (Exception e) {
            // Not a file JCodec reads: what was found so far stays.
        }
    }

    private static String codecName(DemuxerTrackMeta meta) {
        return meta.getCodec() == null ? null : meta.getCodec().name().toLowerCase(Locale.US);
    }

    /** Nothing native is held here: the file is read and closed within each call. */
    public void release() {
    }

    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    /** The first frame of the video. */
    public Bitmap getFrameAtTime() {
        return getFrameAtTime(0);
    }

    /** The frame at the given time in microseconds, unrotated, or null where none is read. */
    public Bitmap getFrameAtTime(long timeUs) {
        try (SeekableByteChannel channel = NIOUtils.readableChannel(new File(path))) {
            Picture frame = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(timeUs / 1e6).getNativeFrame();
            if (frame == null) {
                return null;
            }
            // Decoded frames are padded to whole macroblocks, and the decoder reuses its buffers.
            frame = frame.cloneCropped();
            int width = frame.getWidth();
            int height = frame.getHeight();
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] colors = new int[width * height];
            // JCodec keeps each colour value less 128 in a signed byte.
            for (int i = 0; i < colors.length; i++) {
                colors[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
