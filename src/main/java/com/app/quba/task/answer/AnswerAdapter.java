/*
 * Shows a list of answer choices as rows, each with a text label and a selectable button, and
 * passes taps to an OnAnswerClickListener. getItemCount and onBindViewHolder both treat a null
 * answers list as empty. bindAnswer attaches click handling on every bind. An answer whose wrong
 * mask equals 1 is drawn selected and ignores taps. Other rows become selected on a tap only when
 * a listener is set.
 */
package com.app.quba.task.answer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.task.listener.TouchFeedbackListener;
import com.app.quba.task.question.Question;
import com.app.quba.utils.Logger;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The list is held by reference, so changes made to it by the caller show up only after the
     * adapter is notified.
     */
    private List<Question.Answer> answers;
    private int selectedPosition = 0;
    private OnAnswerClickListener listener;


    public interface OnAnswerClickListener {
        void onAnswerClick(int position);
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    public AnswerAdapter(Context context, List<Question.Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.quesition_item_layout, viewGroup, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (answers == null) {
            return;
        }

        bindAnswer(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    /**
     * Holders are recycled, so every bind resets the button's selected state and replaces its
     * touch and click listeners; otherwise a row would keep state or handlers from the answer it
     * showed before. The click handler captures this bind's position and answer.
     */
    private void bindAnswer(RecyclerView.ViewHolder holder, final int position) {
        final AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
        final Question.Answer answer = answers.get(position);
        viewHolder.answerText.setText(answer.getAnswerName());
        viewHolder.answerButton.setSelected(false);
        viewHolder.answerButton.setOnTouchListener(new TouchFeedbackListener());
        viewHolder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows masked as wrong swallow the tap, so the listener is never told about them.
                if (answer.getWrongMask() == 1) {
                    return;
                }
                Logger.logDebug("AnswerListAdapter", "handleAnswer item click:" + position);
                // Without a listener a tap changes nothing visible, not even the selection.
                if (listener != null) {
                    viewHolder.answerButton.setSelected(true);
                    listener.onAnswerClick(position);
                }
            }
        });
        // The final selected state comes only from the mask and overrides the reset above: mask 1
        // gives selected, mask 0 gives cleared.
        if (answer.getWrongMask() == 1) {
            viewHolder.answerButton.setSelected(true);
        } else {
            viewHolder.answerButton.setSelected(false);
        }
    }

    public final class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView answerText;
        public ImageButton answerButton;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.tv_answer);
            // The bold typeface is set once per holder rather than on every bind.
            answerText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            answerButton = itemView.findViewById(R.id.ib_answer_btn);
        }
    }
}
