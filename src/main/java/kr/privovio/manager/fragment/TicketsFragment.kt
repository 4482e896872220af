/*
 * Shows the ticket list with a class-type filter and a title search. Tickets arrive through the
 * UserViewModel's allTickets LiveData, which is requested in onActivityCreated and again on
 * pull-to-refresh. Each emission replaces allTicketList and reruns updateFilterLecture, which
 * rebuilds the visible list from that copy. Tapping a ticket opens TicketFragment for it in Create
 * mode. The view model must be created in onCreate, before later callbacks cast and use it.
 */
package kr.privovio.manager.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide

import kr.privovio.manager.R
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.adapter.TicketAdapter
import kr.privovio.manager.anko.view.TicketsUI
import kr.privovio.manager.data.Ticket
import kr.privovio.manager.util.setOnClick
import kr.privovio.manager.viewmodel.UserViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory
import kr.privovio.manager.widget.BottomSelectDialog

class TicketsFragment : BaseFragment() {
    private lateinit var mObserver: Observer<ArrayList<Ticket>>
    internal val mAnkoUI = setAnko(TicketsUI()) as TicketsUI
    /**
     * Holds the last full list received. Filtering always starts from this copy, so a narrowed
     * search or type can be widened again without refetching.
     */
    private var allTicketList: List<Ticket> = emptyList()

    companion object {
        fun newInstance(): TicketsFragment = TicketsFragment().apply {
            enterTransition = createTransitionAnimation(Slide(Gravity.END))
            exitTransition = createTransitionAnimation(Slide(Gravity.START))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    /**
     * Returns the view held by BaseFragment instead of inflating a layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter must be set before any emission reaches updateFilterLecture, which casts it
        // to TicketAdapter.
        initUI()
        observeData()

        (mViewModel as UserViewModel).requestGoods(activity, false)
    }

    /**
     * mObserver is lateinit, so observeData must have run before this point.
     */
    override fun onDetach() {
        (mViewModel as UserViewModel).allTickets.removeObserver(mObserver)

        super.onDetach()
    }

    private fun initViewModel() {
        // The factory receives this fragment, and the resulting view model is registered as a
        // lifecycle observer so that it gets this fragment's lifecycle events.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))
                .get(UserViewModel::class.java)
        mViewModel?.let {
            lifecycle.addObserver(it)
        }
    }

    private fun initUI() {
        mAnkoUI.mBack.setOnClick {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mTypeButton.setOnClick {
            context?.let {
                // Position i pairs a label with its type code, and the null code stands for all
                // types. The current tag's index preselects an option; a tag that is not in the
                // list gives -1.
                val options = listOf(R.string.user_filter_type_all_label, R.string.user_filter_type_group_label, R.string.user_filter_type_private_label)
                val optionType = listOf(null, "G", "P")

                BottomSelectDialog(it, null, options, optionType.indexOf(mAnkoUI.mTypeButton.tag),
                        TicketTypeSelectListener(this@TicketsFragment, optionType, options)).show()
            }
        }

        mAnkoUI.mSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
            }
            // Returning false lets the default handling of the editor action continue.
            false
        }
        mAnkoUI.mSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                updateFilterLecture()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // Requests with true, unlike the first request in onActivityCreated, which passes false.
        mAnkoUI.mListLayout.setOnRefreshListener {
            (mViewModel as UserViewModel).requestGoods(activity, true)
        }

        mAnkoUI.mList.adapter = context?.let { TicketAdapter(it).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClickListener(data: Any) = addFragment(fragmentManager, R.id.activity_framelayout_content,
                        TicketFragment.newInstance(data as Ticket, TicketFragment.PageType.Create), TicketFragment::class.java.name)
            })
        }}

        observeData()
    }

    /**
     * Filters in two passes. The first keeps tickets whose classType equals the button tag; a null
     * tag keeps every ticket. The second keeps tickets whose title contains the search text,
     * ignoring case; a null title never matches. For example, tag "G" with search "yo" keeps G
     * tickets whose titles contain "Yo" or "YO".
     */
    internal fun updateFilterLecture() {
        val ticketList = arrayListOf<Ticket>()
        val filterList = arrayListOf<Ticket>()

        (mAnkoUI.mTypeButton.tag as String?)?.let {
            allTicketList.forEach { ticket ->
                if (ticket.classType == it) {
                    filterList.add(ticket)
                }
            }
        } ?: run {
            filterList.addAll(allTicketList)
        }

        val seleteText = mAnkoUI.mSearch.text.toString()
        if (seleteText.isEmpty()) {
            ticketList.addAll(filterList)
        } else {
            filterList.forEach {
                if (it.title?.lowercase()?.contains(seleteText.lowercase()) == true) {
                    ticketList.add(it)
                }
            }
        }

        (mAnkoUI.mList.adapter as TicketAdapter)?.updateListItems(ticketList)

        // Sets the empty state from the filtered result.
        mAnkoUI.setListEmptyUI(ticketList.isEmpty())
    }

    private fun observeData() {
        // Captured by the observer closure and flipped after the first non-null emission. Later
        // emissions then set the empty state again from the full list, overriding the filtered
        // result.
        var isInitObserver = true
        mObserver = Observer {
            // Stops the refresh spinner on every emission, including null ones.
            mAnkoUI.mListLayout.isRefreshing = false
            it?.let {
                allTicketList = it
                updateFilterLecture()

                // The first emission only clears the flag
                isInitObserver.let {
                    if (!it)
                        mAnkoUI.setListEmptyUI(allTicketList.isEmpty())
                    else
                        isInitObserver = false
                }
            }
        }

        (mViewModel as UserViewModel).allTickets.observe(viewLifecycleOwner, mObserver)
    }
}
