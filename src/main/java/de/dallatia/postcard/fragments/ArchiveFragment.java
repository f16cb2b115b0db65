/*
 * Shows the archived postcards in a list and lets the user delete one, reopen one for editing, or
 * start a new card. The inner adapter loads its rows from ArchiveStorage and reloads them whenever
 * its data changes, and the empty-archive hint is recomputed after each deletion. Starting or
 * reopening a card both go through the app's current card: a non-empty current card is confirmed
 * in a dialog before it is replaced, and the new fragment then replaces the content of the main
 * container.
 */
package de.dallatia.postcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.archiv.ArchiveStorage;
import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.Postcard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArchiveFragment extends Fragment {

	private ImageView menuButton, addButton;
	private ArchiveAdapter adapter;
	private TextView tv_emptyArchive;

	public static ArchiveFragment newInstance() {

		ArchiveFragment myFragment = new ArchiveFragment();
		Bundle args = new Bundle();
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_archive, container,
				false);
		initComponents(rootView);
		initActions();
		return rootView;
	}

	/**
	 * Initialize UI components in this screen
	 */
	private void initComponents(View rootView) {
		ListView archiveList = rootView
				.findViewById(R.id.archive_list);
		// The adapter must be built before updateEmptyArchiveHint runs below, since that method
		// reads adapter.isEmpty() and would fail on a null adapter.
		adapter = new ArchiveAdapter();
		archiveList.setAdapter(adapter);
		menuButton = rootView.findViewById(R.id.iv_menu);
		addButton = rootView.findViewById(R.id.iv_new);
		menuButton.setImageResource(R.drawable.button_back);
		tv_emptyArchive = rootView
				.findViewById(R.id.tv_empty_archive);
		updateEmptyArchiveHint();
	}

	/**
	 * Initialize the click listeners of the components
	 */
	private void initActions() {
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assumes the host is MainActivity; any other host throws ClassCastException on
				// this cast.
				MainActivity activity = (MainActivity) getActivity();
				activity.onBackPressed();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty current card starts a new card at once; otherwise a non-cancelable
				// dialog asks first, and its cancel button has no listener, so it only closes the
				// dialog.
				if (PostcardApp.getCurrentCard().isEmpty()) {
					newCard();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getActivity().getString(
							R.string.create_new_card_warning));
					builder.setCancelable(false);
					builder.setPositiveButton(
							getActivity().getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									newCard();
								}
							});
					builder.setNegativeButton(
							getActivity().getString(R.string.cancel), null);
					builder.create().show();
				}
			}
		});
	}

	/**
	 * Does nothing when the fragment is detached and getActivity() is null; a commit after the
	 * activity saved its state throws IllegalStateException, which is caught and logged, so the
	 * screen then stays as it is.
	 */
	private void newCard() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			try {
				NewCardFragment myFragment = NewCardFragment.newPostcard();
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.main_container, myFragment).commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the chosen card is already the current card it is reopened as is, without loading from
	 * storage or asking; otherwise the stored copy is loaded and replaces the current card.
	 */
	private void reopenCard(String cardId) {
		Postcard currentCard = PostcardApp.getCurrentCard();
		if (cardId.equals(currentCard.getCardId())) {
			doReopenCard(currentCard);
		} else {
			final Postcard card = ArchiveStorage.getPostcard(cardId);
			// Only a non-empty current card needs confirmation before it is replaced; the dialog
			// cannot be cancelled by touching outside it; its no button keeps the current card.
			if (currentCard.isEmpty()) {

				doReopenCard(card);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(getActivity().getString(R.string.card_edit));
				builder.setCancelable(false);
				builder.setPositiveButton(
						getActivity().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doReopenCard(card);
							}
						});
				builder.setNegativeButton(
						getActivity().getString(R.string.no), null);
				builder.create().show();
			}
		}
	}

	/**
	 * Called once the list is built and again after each deletion.
	 */
	private void updateEmptyArchiveHint() {
		if (adapter.isEmpty()) {
			tv_emptyArchive.setVisibility(View.VISIBLE);
		} else {
			tv_emptyArchive.setVisibility(View.GONE);
		}
	}

	/**
	 * The current card is set first and stays set even when the activity is null or the commit
	 * throws and the screen does not change.
	 */
	private void doReopenCard(Postcard card) {
		PostcardApp.setCurrentCard(card);
		try {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				NewCardFragment myFragment = NewCardFragment.editPostcard();
				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.main_container, myFragment).commit();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private class ArchiveAdapter extends BaseAdapter {
		List<Postcard> items = new ArrayList<Postcard>();

		public ArchiveAdapter() {
			initData();
		}

		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public Postcard getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final Postcard card = getItem(position);
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// once, and a reused row takes its views from that tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.shopping_cart_listitem, parent, false);
				holder = new ViewHolder();
				holder.image = convertView
						.findViewById(R.id.shopping_list_item_image);
				holder.text = convertView
						.findViewById(R.id.shopping_list_item_text);
				holder.deleteButton = convertView
						.findViewById(R.id.btn_shopping_list_item_delete);
				holder.editButton = convertView
						.findViewById(R.id.btn_shopping_list_item_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text, image and both click handlers are rebound on every call, because a recycled
			// row may still hold those of another card.
			holder.text.setText(card.getText());
			holder.image.setImageBitmap(card.getPreviewBitmap(8));
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getActivity().getString(
							R.string.remove_card_from_archive));
					builder.setCancelable(false);
					builder.setPositiveButton(
							getActivity().getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The card captured for this row, not its position, picks what
									// is removed.
									deleteCard(card.getCardId());
								}
							});
					builder.setNegativeButton(
							getActivity().getString(R.string.no), null);
					builder.create().show();
				}
			});
			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editCard(position);
				}
			});
			return convertView;
		}

		/**
		 * Removes each item whose id matches and deletes it from storage for every match, then
		 * reloads items from storage through the overridden notifyDataSetChanged and refreshes the
		 * empty hint.
		 */
		public void deleteCard(String cardId) {
			Iterator<Postcard> iter = items.iterator();
			while (iter.hasNext()) {
				Postcard item = iter.next();
				if (item.getCardId().equals(cardId)) {
					ArchiveStorage.deletePostcard(cardId);
					iter.remove();
				}
			}
			this.notifyDataSetChanged();
			updateEmptyArchiveHint();
		}

		private void editCard(int position) {
			Postcard card = getItem(position);
			reopenCard(card.getCardId());
		}

		private void initData() {
			items = ArchiveStorage.getArchive();
		}

		@Override
		public void notifyDataSetChanged() {
			initData();
			super.notifyDataSetChanged();
		}

		public class ViewHolder {
			TextView deleteButton;
			TextView editButton;
			ImageView image;
			TextView text;
		}
	}
}
