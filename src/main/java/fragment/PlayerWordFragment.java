/*
 * Inflates one player page that shows the word from argument "name". When argument "id" is below
 * the shared playlist's size, it also shows the translation of the playlist word at that index.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dordelin.alldict.cspl.R;

import model.Word;

import util.Playlist;

import java.util.List;

/** A player page: the word (argument "name") and the translation of the playlist word at argument "id". */
public class PlayerWordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_word, container, false);
        ((TextView) view.findViewById(R.id.tvPlayerWord)).setText(getArguments().getString("name"));
        List<Word> words = Playlist.getInstance().getWords();
        int id = getArguments().getInt("id");
        // If the playlist has been reloaded with fewer words, the translation view keeps its
        // inflated text.
        if (id < words.size()) {
            ((TextView) view.findViewById(R.id.tvPlayerTranslation)).setText(words.get(id).getTranslation());
        }
        return view;
    }
}
