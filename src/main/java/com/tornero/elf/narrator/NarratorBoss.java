/*
 * Runs two overlays in one activity: a narrator box that pages through the paragraphs of one story
 * page, and a success panel shown after a door's puzzle is solved. The constructor finds the
 * views, registers itself as click listener on five of them, parses the story XML asset and keeps
 * the paragraphs of the requested page. show() rewinds to the first paragraph, and arrow or text
 * clicks move currentParagraphIndex before updateParagraph redraws. The showSuccessView variants
 * store the button boss and an optional receiver, which a later click on the success image uses.
 */
package com.tornero.elf.narrator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.puzzleactivity.PuzzleActivity;

import java.util.EnumMap;
import java.util.List;

import net.selvalix.androidshared.R;
import net.selvalix.utils.DateUtils;

public class NarratorBoss implements View.OnClickListener {

    private final RelativeLayout container;
    private View arrowRight, arrowLeft, exitView, successClickToExitView;
    private TextView narratorTextView, successTitleTextView, successCountdownTextView;
    private StoryXmlParser parser;
    private List<Paragraph> paragraphs;
    /**
     * Index into paragraphs; updateParagraph hides the arrow at either end, which keeps clicks
     * between 0 and paragraphs.size() - 1.
     */
    private int currentParagraphIndex;
    private RelativeLayout successContainer;
    private final Door.Id doorId;
    private PuzzleActivity.AfterSuccessReceiver afterSuccessReceiver;
    /**
     * Set only by showSuccessViewWithoutSuccessButton and never cleared, so once true every later
     * success click skips both the success button and the receiver.
     */
    private boolean dontShowSuccessElf;
    private StageButtonsBoss topButtonBoss;

    /**
     * The story file must contain a div whose id names storyPage, because getStoryPage returns
     * null otherwise and the getParagraphs call below throws. The whole file is parsed here,
     * though only one page is kept.
     */
    public NarratorBoss(MetricsActivity activity, FrameLayout root,
                        StoryPage storyPage, Door.Id doorId) {
        this.doorId = doorId;
        successContainer = (RelativeLayout)activity.findViewById(R.id.successContainer);
        successContainer.setVisibility(View.GONE);
        container = (RelativeLayout)activity.findViewById(R.id.narratorContainer);
        narratorTextView = (TextView)container.findViewById(R.id.narratorTextView);
        arrowRight = container.findViewById(R.id.rightArrowView);
        arrowLeft = container.findViewById(R.id.leftArrowView);
        exitView = container.findViewById(R.id.exitView);
        successClickToExitView = successContainer.findViewById(R.id.imageContainer);
        successTitleTextView = (TextView)successContainer.findViewById(R.id.successTitleTextView);
        successCountdownTextView = (TextView)successContainer.findViewById(R.id.successCountdownTextView);
        narratorTextView.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        exitView.setOnClickListener(this);
        successClickToExitView.setOnClickListener(this);
        parser = new StoryXmlParser(activity.getApplicationContext(), getPoemFileName(activity.getApplicationContext()));
        Page page = parser.getStoryPage(storyPage);
        paragraphs = page.getParagraphs();
        currentParagraphIndex = 0;
        dontShowSuccessElf = false;
    }

    private String getPoemFileName(Context context) {
        return context.getResources().getString(R.string.poem_filename);
    }

    /**
     * The right arrow shows when a later paragraph exists and the left when an earlier one does,
     * and the exit view replaces the right arrow on the last paragraph. With three paragraphs and
     * index 2, nextIndex 3 is not below 3, so the right arrow goes and exit appears, while the
     * left arrow stays since prevIndex is 1.
     */
    private void updateParagraph() {
        int nextIndex = currentParagraphIndex + 1;
        int prevIndex = currentParagraphIndex - 1;
        boolean isRightArrowVisible = nextIndex < paragraphs.size();
        arrowRight.setVisibility(isRightArrowVisible ? View.VISIBLE : View.GONE);
        arrowLeft.setVisibility(prevIndex > -1 ? View.VISIBLE : View.GONE);
        exitView.setVisibility(isRightArrowVisible ? View.GONE : View.VISIBLE);
        StringBuilder builder = new StringBuilder();
        Paragraph thisOne = paragraphs.get(currentParagraphIndex);
        for (String line : thisOne.getLines()) {
            builder.append(line).append("\n");
        }
        // Drops the newline after the final line, so lines 'a' and 'b' show as 'a\nb'; a paragraph
        // with no lines would make this delete index -1 and throw.
        builder.deleteCharAt(builder.length() - 1);
        narratorTextView.setText(builder);
    }

    @Override
    public void onClick(View v) {
        // Clicking the narrator text either advances the story or, on the last
        // paragraph (no right arrow), closes the narrator.
        if (v == narratorTextView) {
            if (arrowRight.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.GONE);
            } else {
                arrowRightClicked();
            }
        } else if (v == arrowRight) {
            arrowRightClicked();
        } else if (v == arrowLeft) {
            arrowLeftClicked();
        } else if (v == exitView) {
            container.setVisibility(View.GONE);
        } else if (v == successClickToExitView) {
            // Needs a prior showSuccessView call, which sets topButtonBoss; the panel hides either
            // way.
            if (topButtonBoss != null && ! dontShowSuccessElf) {
                topButtonBoss.showSuccessButton(doorId);
                maybeDoPostSuccessStuff();
            }
            successContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field makes the receiver fire at most once per registration.
     */
    private void maybeDoPostSuccessStuff() {
        if (afterSuccessReceiver != null) {
            afterSuccessReceiver.afterSuccessThingHidden();
            afterSuccessReceiver = null;
        }
    }

    private void arrowLeftClicked() {
        currentParagraphIndex -= 1;
        updateParagraph();
    }

    private void arrowRightClicked() {
        currentParagraphIndex += 1;
        updateParagraph();
    }

    /**
     * Reopening the narrator always starts again from the first paragraph rather than where the
     * reader stopped.
     */
    public void show() {
        currentParagraphIndex = 0;
        updateParagraph();
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The receiver is stored first because the two-argument overload leaves it untouched; it fires
     * later from onClick.
     */
    public void showSuccessView(Door.Id doorId, StageButtonsBoss topButtonBoss,
                                PuzzleActivity.AfterSuccessReceiver afterSuccessReceiver) {
        this.afterSuccessReceiver = afterSuccessReceiver;
        showSuccessView(doorId, topButtonBoss);
    }

    /**
     * Sets the flag that makes the success-image click skip the success button and receiver, then
     * shows the same panel.
     */
    public void showSuccessViewWithoutSuccessButton(Door.Id doorId, StageButtonsBoss topButtonBoss) {
        dontShowSuccessElf = true;
        showSuccessView(doorId, topButtonBoss);
    }

    /**
     * topButtonBoss must be non-null since hideSuccessButton is called on it at once; the
     * reference is kept for the later click.
     */
    public void showSuccessView(Door.Id doorId, StageButtonsBoss topButtonBoss) {
        this.topButtonBoss = topButtonBoss;
        topButtonBoss.hideSuccessButton();
        int daysUntilChristmas = DateUtils.getDaysUntilChristmas();
        successContainer.setVisibility(View.VISIBLE);
        // INVISIBLE hides the narrator but, unlike GONE, keeps its space in the layout.
        container.setVisibility(View.INVISIBLE);
        int largeText;
        // A switch on a null enum throws NullPointerException, so null is checked first and gets
        // the generic title. Doors 13 to 15 get the hmmm title, door 24 the Christmas one, any
        // other door the great-job one.
        if (doorId != null) {
            switch (doorId) {
                case DOOR13:
                case DOOR14:
                case DOOR15:
                    largeText = R.string.success_hmmm;
                    break;
                case DOOR24:
                    largeText = R.string.success_xmas;
                    break;
                default:
                    largeText = R.string.success_great_job;
            }
        } else {
            largeText = R.string.success_great_job;
        }
        successTitleTextView.setText(largeText);
        // Zero or negative day counts hide the countdown; otherwise '{x}' in the template is
        // replaced by the number, so 5 puts '5' there.
        if (daysUntilChristmas > 0) {
            String countDownText =
                    container.getResources().getString(R.string.success_xmas_countdown);
            String daysUntilChristmasString = daysUntilChristmas + "";
            countDownText = countDownText.replace("{x}", daysUntilChristmasString);
            successCountdownTextView.setText(countDownText);
            successCountdownTextView.setVisibility(View.VISIBLE);
        } else {
            successCountdownTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the first paragraph of DOOR8B, which must exist or get(0) throws; unlike
     * updateParagraph it keeps the trailing newline, so lines 'a' and 'b' give 'a\nb\n'.
     */
    public String getSantaPhoneText() {
        Page page = parser.getStoryPage(StoryPage.DOOR8B);
        Paragraph thisParagraph = page.getParagraphs().get(0);
        StringBuilder builder = new StringBuilder();
        for (String line : thisParagraph.getLines()) {
            builder.append(line).append( "\n");
        }
        return builder.toString();
    }

    public enum StoryPage {

        INTRO,
        DOOR1,
        DOOR2,
        DOOR3,
        DOOR4,
        DOOR5,
        DOOR6,
        DOOR7,
        DOOR8,
        DOOR9,
        DOOR10,
        DOOR11,
        DOOR12,
        DOOR13,
        DOOR14,
        DOOR15,
        DOOR16,
        DOOR17,
        DOOR18,
        DOOR19,
        DOOR20,
        DOOR21,
        DOOR22,
        DOOR23,
        DOOR24,
        DOOR8B;

        /**
         * INTRO and DOOR8B have no entry here, so fromDoorId never returns them.
         */
        private static EnumMap<Door.Id, StoryPage> fromDoorMap = new EnumMap<Door.Id, StoryPage>(Door.Id.class);
        static {
            fromDoorMap.put(Door.Id.DOOR1, DOOR1);
            fromDoorMap.put(Door.Id.DOOR2,DOOR2);
            fromDoorMap.put(Door.Id.DOOR3,DOOR3);
            fromDoorMap.put(Door.Id.DOOR4,DOOR4);
            fromDoorMap.put(Door.Id.DOOR5,DOOR5);
            fromDoorMap.put(Door.Id.DOOR6,DOOR6);
            fromDoorMap.put(Door.Id.DOOR7,DOOR7);
            fromDoorMap.put(Door.Id.DOOR8,DOOR8);
            fromDoorMap.put(Door.Id.DOOR9,DOOR9);
            fromDoorMap.put(Door.Id.DOOR10,DOOR10);
            fromDoorMap.put(Door.Id.DOOR11,DOOR11);
            fromDoorMap.put(Door.Id.DOOR12,DOOR12);
            fromDoorMap.put(Door.Id.DOOR13,DOOR13);
            fromDoorMap.put(Door.Id.DOOR14,DOOR14);
            fromDoorMap.put(Door.Id.DOOR15,DOOR15);
            fromDoorMap.put(Door.Id.DOOR16,DOOR16);
            fromDoorMap.put(Door.Id.DOOR17,DOOR17);
            fromDoorMap.put(Door.Id.DOOR18,DOOR18);
            fromDoorMap.put(Door.Id.DOOR19,DOOR19);
            fromDoorMap.put(Door.Id.DOOR20,DOOR20);
            fromDoorMap.put(Door.Id.DOOR21,DOOR21);
            fromDoorMap.put(Door.Id.DOOR22,DOOR22);
            fromDoorMap.put(Door.Id.DOOR23,DOOR23);
            fromDoorMap.put(Door.Id.DOOR24,DOOR24);
        }
        /**
         * Returns null for any door id not put into the map, including null itself.
         */
        public static StoryPage fromDoorId(Door.Id doorId) {
            return fromDoorMap.get(doorId);
        }
    }
}
