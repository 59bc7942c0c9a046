/*
 * Binds the listening-screen layout to typed fields for its playback controls, seek bar, time and
 * speed texts, titles, image and toolbar. Both inflate overloads inflate the layout and delegate
 * to bind. bind checks fifteen child ids in a fixed order and throws on the first one absent.
 * bottomSheet is not looked up: it is the root itself, so rootView and bottomSheet are the same
 * object in every instance. The root must be a ConstraintLayout, since bind casts it twice.
 */
package com.melvetro.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvetro.main.R;

/**
 * Привʼязка до макета {@code fragment_podcast_listen.xml}.
 *
 * Усі поля позначені {@code @NonNull}, бо {@link #bind(View)} кидає виняток, якщо будь-якого
 * з обовʼязкових view немає в макеті. У Java читати ці значення як {@code binding.play},
 * {@code binding.seekbar} і т.п.
 */
public final class FragmentPodcastListenBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    // Дочірні view з fragment_podcast_listen.xml за їх id
    @NonNull
    public final AppCompatImageView audioClose;

    @NonNull
    public final FrameLayout audioToolbar;

    @NonNull
    public final AppCompatImageView backJump;

    @NonNull
    public final ConstraintLayout bottomSheet;

    @NonNull
    public final Group buttons;

    @NonNull
    public final TextView currentSpotSeekbar;

    @NonNull
    public final TextView durationSeekbar;

    @NonNull
    public final AppCompatImageView forwardJump;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final AppCompatImageView play;

    @NonNull
    public final TextView podcastSubtitle;

    @NonNull
    public final TextView podcastTitle;

    @NonNull
    public final AppCompatSeekBar seekbar;

    @NonNull
    public final AppCompatImageView skipNext;

    @NonNull
    public final AppCompatImageView skipPrev;

    @NonNull
    public final TextView speed;

    private FragmentPodcastListenBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView audioClose,
            @NonNull FrameLayout audioToolbar,
            @NonNull AppCompatImageView backJump,
            @NonNull ConstraintLayout bottomSheet,
            @NonNull Group buttons,
            @NonNull TextView currentSpotSeekbar,
            @NonNull TextView durationSeekbar,
            @NonNull AppCompatImageView forwardJump,
            @NonNull ImageView imageView3,
            @NonNull AppCompatImageView play,
            @NonNull TextView podcastSubtitle,
            @NonNull TextView podcastTitle,
            @NonNull AppCompatSeekBar seekbar,
            @NonNull AppCompatImageView skipNext,
            @NonNull AppCompatImageView skipPrev,
            @NonNull TextView speed
    ) {
        this.rootView = rootView;
        this.audioClose = audioClose;
        this.audioToolbar = audioToolbar;
        this.backJump = backJump;
        this.bottomSheet = bottomSheet;
        this.buttons = buttons;
        this.currentSpotSeekbar = currentSpotSeekbar;
        this.durationSeekbar = durationSeekbar;
        this.forwardJump = forwardJump;
        this.imageView3 = imageView3;
        this.play = play;
        this.podcastSubtitle = podcastSubtitle;
        this.podcastTitle = podcastTitle;
        this.seekbar = seekbar;
        this.skipNext = skipNext;
        this.skipPrev = skipPrev;
        this.speed = speed;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPodcastListenBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attach: the root is left detached, with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPodcastListenBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is always left to the branch below. A true attachToParent with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.fragment_podcast_listen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Знаходить дочірні view за {@code @+id/…} із макета.
     */
    @NonNull
    public static FragmentPodcastListenBinding bind(@NonNull View rootView) {
        // id is set before each lookup so that the failure branch reports exactly that id. When
        // several views are missing, the earliest in this sequence is the one named: audioClose
        // first, speed last.
        int id;

        id = R.id.audioClose;
        AppCompatImageView audioClose = ViewBindings.findChildViewById(rootView, id);
        if (audioClose == null) {
            return missingId(rootView, id);
        }

        id = R.id.audioToolbar;
        FrameLayout audioToolbar = ViewBindings.findChildViewById(rootView, id);
        if (audioToolbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.back_jump;
        AppCompatImageView backJump = ViewBindings.findChildViewById(rootView, id);
        if (backJump == null) {
            return missingId(rootView, id);
        }

        // корінь макета і є bottomSheet
        ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

        id = R.id.buttons;
        Group buttons = ViewBindings.findChildViewById(rootView, id);
        if (buttons == null) {
            return missingId(rootView, id);
        }

        id = R.id.current_spot_seekbar;
        TextView currentSpotSeekbar = ViewBindings.findChildViewById(rootView, id);
        if (currentSpotSeekbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.duration_seekbar;
        TextView durationSeekbar = ViewBindings.findChildViewById(rootView, id);
        if (durationSeekbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.forward_jump;
        AppCompatImageView forwardJump = ViewBindings.findChildViewById(rootView, id);
        if (forwardJump == null) {
            return missingId(rootView, id);
        }

        id = R.id.imageView3;
        // Assigned as a plain ImageView, so any ImageView subclass under this id is accepted.
        ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
        if (imageView3 == null) {
            return missingId(rootView, id);
        }

        id = R.id.play;
        AppCompatImageView play = ViewBindings.findChildViewById(rootView, id);
        if (play == null) {
            return missingId(rootView, id);
        }

        id = R.id.podcastSubtitle;
        TextView podcastSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (podcastSubtitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.podcastTitle;
        TextView podcastTitle = ViewBindings.findChildViewById(rootView, id);
        if (podcastTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.seekbar;
        // A view under this id that is not an AppCompatSeekBar fails the assignment with
        // ClassCastException rather than a missing-view error.
        AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
        if (seekbar == null) {
            return missingId(rootView, id);
        }

        id = R.id.skip_next;
        AppCompatImageView skipNext = ViewBindings.findChildViewById(rootView, id);
        if (skipNext == null) {
            return missingId(rootView, id);
        }

        id = R.id.skip_prev;
        AppCompatImageView skipPrev = ViewBindings.findChildViewById(rootView, id);
        if (skipPrev == null) {
            return missingId(rootView, id);
        }

        id = R.id.speed;
        TextView speed = ViewBindings.findChildViewById(rootView, id);
        if (speed == null) {
            return missingId(rootView, id);
        }

        // The root is cast again for rootView, so the first constructor argument and bottomSheet
        // refer to the same instance.
        return new FragmentPodcastListenBinding(
                (ConstraintLayout) rootView,
                audioClose,
                audioToolbar,
                backJump,
                bottomSheet,
                buttons,
                currentSpotSeekbar,
                durationSeekbar,
                forwardJump,
                imageView3,
                play,
                podcastSubtitle,
                podcastTitle,
                seekbar,
                skipNext,
                skipPrev,
                speed);
    }

    @NonNull
    private static FragmentPodcastListenBinding missingId(@NonNull View rootView, int resId) {
        // Never returns. It throws a NullPointerException whose message carries the full resource
        // name of the missing id.
        String name = rootView.getResources().getResourceName(resId);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
