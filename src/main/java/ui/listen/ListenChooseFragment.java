/*
 * Runs a listening quiz: a word's recording plays and the learner picks which of four cards shows
 * that word. loadQuestion takes the next word from a QuizSession, fills the cards from
 * ProgressManager and plays the sound. A card tap goes to checkAnswer, which colors the cards,
 * records the result and starts a Timer that later calls showNext on the UI thread. The timer
 * field is shared with the timer thread and is non-null only while an answer is pending; showNext
 * either loads another question or ends the exercise through the activity.
 */
package ui.listen;

import dordelin.alldict.cspl.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import data.ProgressManager;
import model.Exercise;
import model.Word;
import util.AudioPlayer;
import util.ColorUtils;
import util.QuizSession;
import util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenChooseFragment extends Fragment implements View.OnClickListener {
    private QuizSession session;
    private LearnActivity activity;
    private Word currentWord;
    private List<Word> choices;
    private List<TextView> optionTexts;
    private List<CardView> optionCards;
    private CheckBox learnedBox;
    /**
     * Non-null from an answered question until the next question loads or the fragment stops;
     * checkAnswer uses it to tell a first tap from a second one.
     */
    private Timer timer;

    /**
     * Resolved from resources in bindViews, so they stay zero until that has run.
     */
    private int whiteColor;
    private int errorColor;
    private int goodColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_choose, container, false);
        activity = (LearnActivity) getActivity();
        session = new QuizSession(activity, Exercise.ExerciseType.LISTEN_CHOOSE, activity.getDictionary().getId(), true);

        // Views and colors must be bound before loadQuestion, which uses learnedBox, optionCards
        // and the resolved colors.
        bindViews(view);
        loadQuestion();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    /**
     * Does nothing until onCreateView has created the session. A pending timer is cancelled first,
     * so an advance scheduled for the previous word cannot fire on this one.
     */
    public void loadQuestion() {
        if (session != null) {
            cancelTimer();

            activity.updateProgress();
            currentWord = session.nextWord();

            // A progress of 6 or more shows the word as learned; progress 5 leaves the box
            // unchecked.
            if (currentWord.getProgress() >= 6) {
                learnedBox.setChecked(true);
            } else {
                learnedBox.setChecked(false);
            }
            resetOptionColors();

            //set text
            choices = ProgressManager.getInstance(activity).getWordOptions(currentWord, activity.getDictionary().getId());
            // Choice i goes to card i. The card lists hold four entries, so with fewer choices the
            // unused cards keep their earlier text.
            for (int i = 0; i < choices.size(); i++) {
                optionTexts.get(i).setTextColor(activity.getColorTheme().getMainColor());
                optionTexts.get(i).setText(choices.get(i).getName());
            }

            AudioPlayer.getInstance(activity).play(currentWord.getSound());
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btnPlayWordInfo) {
            AudioPlayer.getInstance(activity).play(currentWord.getSound());
        } else if (vid == R.id.btnOption1) {
            checkAnswer(0);
        } else if (vid == R.id.btnOption2) {
            checkAnswer(1);
        } else if (vid == R.id.btnOption3) {
            checkAnswer(2);
        } else if (vid == R.id.btnOption4) {
            checkAnswer(3);
        } else if (vid == R.id.tvWordName) {
            showNext();
        } else if (vid == R.id.btnPlayWord) {
            AudioPlayer.getInstance(activity).play(currentWord.getSound());
        } else if (vid == R.id.btnSkip) {
            // Skipping records an answer with value 2 and moves on without revealing the correct
            // card.
            ProgressManager.getInstance(activity).addAnswer(currentWord, 2);
            showNext();
        } else if (vid == R.id.cbLearned) {
            // The box has already toggled when the click arrives, so its new state is written
            // straight to the word.
            if(learnedBox.isChecked()){
                ProgressManager.getInstance(activity).setLearned(currentWord, true);
            } else {
                ProgressManager.getInstance(activity).setLearned(currentWord, false);
            }
        }
    }

    /**
     * The first tap grades the answer; while the timer is still pending, another tap on any option
     * skips the wait and moves on at once.
     */
    private void checkAnswer(int answer) {
        if(timer == null) {
            //find the correct answer
            int correctAnswer = 0;
            // Compares names rather than objects; if no choice matches, index 0 is highlighted as
            // correct.
            for (int i = 0; i < choices.size(); i++) {
                if (currentWord.isWord(choices.get(i).getName())) {
                    correctAnswer = i;
                    break;
                }
            }

            //highlight correct answer and correct/incorrect answers
            optionTexts.get(correctAnswer).setTextColor(whiteColor);
            optionCards.get(correctAnswer).setCardBackgroundColor(goodColor);
            // Example: answer 2 with correct 0 paints card 0 good and card 2 as an error and
            // records a wrong answer; answer 0 paints only card 0 and records an answer with value
            // 1.
            if(correctAnswer != answer) {
                optionTexts.get(answer).setTextColor(whiteColor);
                optionCards.get(answer).setCardBackgroundColor(errorColor);
                ProgressManager.getInstance(activity).addWrongAnswer(currentWord);
            } else {
                ProgressManager.getInstance(activity).addAnswer(currentWord, 1);
            }

            //play the word if enabled in settings
            if(Settings.getInstance(getActivity()).isSoundEnabled()) {
                AudioPlayer.getInstance(getActivity()).play(currentWord.getSound());
            }

            //go to next question after 2 seconds, once the audio has stopped
            final Timer scheduled = timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // This loop runs on the timer's own thread, so sleeping here does not block
                    // the screen. Example: a 3.1 s recording started at the tap is still playing
                    // at the 2 s mark, and checks every 200 ms let the advance happen at about 3.2
                    // s.
                    while(AudioPlayer.getInstance(getActivity()).isPlaying()) {
                        //wait till audio stops
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The view can only be touched on the main thread, so the next question is
                    // posted back to it, unless the timer was cancelled meanwhile.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cancelTimer nulls the field and a new answer replaces it, so a stale
                            // task whose timer is no longer current does nothing.
                            if (timer == scheduled) showNext();
                        }
                    });
                }
            }, 2000);
        } else {
            showNext();
        }
    }

    /**
     * On the last question the timer is cancelled before finishing, so no pending task advances
     * afterwards.
     */
    private void showNext() {
        if(!activity.isLastQuestion()) {
            loadQuestion();
        } else {
            cancelTimer();
            activity.finishExercise();
        }
    }

    /**
     * Only backgrounds are reset here; loadQuestion restores the text color of each filled card.
     */
    private void resetOptionColors() {
        for (CardView card : optionCards) {
            card.setCardBackgroundColor(whiteColor);
        }
    }

    private void bindViews(View view) {
        CircleButton playWordButton = view.findViewById(R.id.btnPlayWord);
        playWordButton.setOnClickListener(this);
        playWordButton.setColor(activity.getColorTheme().getMainColor());

        TextView tvOption1 = view.findViewById(R.id.tvOption1);
        TextView tvOption2 = view.findViewById(R.id.tvOption2);
        TextView tvOption3 = view.findViewById(R.id.tvOption3);
        TextView tvOption4 = view.findViewById(R.id.tvOption4);

        CardView cdOption1 = view.findViewById(R.id.btnOption1);
        CardView cdOption2 = view.findViewById(R.id.btnOption2);
        CardView cdOption3 = view.findViewById(R.id.btnOption3);
        CardView cdOption4 = view.findViewById(R.id.btnOption4);

        learnedBox = view.findViewById(R.id.cbLearned);
        learnedBox.setOnClickListener(this);

        ImageButton btnSkip = view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        btnSkip.setColorFilter(activity.getColorTheme().getMainColor());

        //set on click listeners
        cdOption1.setOnClickListener(this);
        cdOption2.setOnClickListener(this);
        cdOption3.setOnClickListener(this);
        cdOption4.setOnClickListener(this);

        // List index i matches checkAnswer's answer index and the btnOption(i+1) card.
        optionTexts = new ArrayList<>();
        optionTexts.add(tvOption1);
        optionTexts.add(tvOption2);
        optionTexts.add(tvOption3);
        optionTexts.add(tvOption4);

        optionCards = new ArrayList<>();
        optionCards.add(cdOption1);
        optionCards.add(cdOption2);
        optionCards.add(cdOption3);
        optionCards.add(cdOption4);

        whiteColor = ColorUtils.getColor(getActivity(), R.color.theme_white);
        errorColor = ColorUtils.getColor(getActivity(), R.color.theme_error_answer);
        goodColor = ColorUtils.getColor(getActivity(), R.color.theme_good_answer);
    }

    private void cancelTimer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
