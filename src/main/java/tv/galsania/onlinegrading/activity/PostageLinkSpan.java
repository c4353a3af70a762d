/*
 * Clickable span on the level screen that opens PostageActivity, passing the title given at
 * construction as the "title" extra. The title is fixed when the span is built.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class PostageLinkSpan extends ClickableSpan {

    final LevelActivity activity;

    final String title;

    PostageLinkSpan(LevelActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {

        Intent intent = new Intent(activity, PostageActivity.class);

        intent.putExtra("title", title);

        activity.startActivity(intent);

    }

}
