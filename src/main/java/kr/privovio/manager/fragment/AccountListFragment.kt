/*
 * Shows the saved accounts other than the one currently active, and opens an edit screen to create
 * or change one. The account ids are kept as a string set in preferences, and each account's
 * fields are stored under a prefix plus that id. The view model is set up in onCreate, and the
 * list adapter in onActivityCreated, before the first fill. Both the add button and tapping a row
 * open the edit screen with a callback that calls setAccountList, so the list is reloaded from
 * preferences when that screen reports a click.
 */
package kr.privovio.manager.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Slide
import kr.privovio.manager.R
import kr.privovio.manager.adapter.AccountListAdapter
import kr.privovio.manager.adapter.BaseAdapter
import kr.privovio.manager.anko.view.AccountListUI
import kr.privovio.manager.data.AccountListInfo
import kr.privovio.manager.viewmodel.LectureViewModel
import kr.privovio.manager.viewmodel.ViewModelFactory

class AccountListFragment : BaseFragment() {

    companion object {
        /**
         * Preference key for the set of stored account ids, each id as a decimal string.
         */
        const val PREF_STAFF_LIST_IDS = "pref_staff_list_ids_key"

        /**
         * Each prefix below is joined with an account id, so account "3" has its name under
         * "pref_studio_name_prefix_3".
         */
        const val PREF_STUDIO_DOMAIN_PREFIX = "pref_studio_domain_prefix_"
        const val PREF_STUDIO_NAME_PREFIX = "pref_studio_name_prefix_"
        const val PREF_ACCOUNTID_PREFIX = "pref_accountid_prefix_"
        const val PREF_ACCOUNT_TOKEN_PREFIX = "pref_studio_token_prefix_"

        fun newInstance() = AccountListFragment().apply {
            enterTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.END))
            exitTransition = BaseFragment.createTransitionAnimation(Slide(Gravity.START))
        }
    }

    /**
     * Registering with the base class here, as a property initializer, lets the base build mView
     * from this layout when onCreateView first reads it.
     */
    private var mAnkoUI = setAnko(AccountListUI())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory(this))
                .get(LectureViewModel::class.java).apply {
            // The view model observes this fragment's lifecycle.
            lifecycle.addObserver(this)
        }
    }

    private fun initUI() {
        mAnkoUI.mCancel.setOnClickListener {
            activity?.onBackPressed()
            hideKeyboard()
        }

        mAnkoUI.mAdd.setOnClickListener {
            addFragment(R.id.activity_framelayout_content, AccountEditFragment.newInstance(AccountEditFragment.PageType.Create, null, object : AccountEditFragment.OnButtonClickListener {
                override fun onClick() = setAccountList()
            }), AccountEditFragment::class.java.name)
        }

        // If there is no context the adapter stays null.
        mAnkoUI.mList.adapter = context?.let {
            AccountListAdapter(it).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                    override fun onItemClickListener(data: Any) {
                        addFragment(R.id.activity_framelayout_content, AccountEditFragment.newInstance(AccountEditFragment.PageType.Modify, data as AccountListInfo?, object : AccountEditFragment.OnButtonClickListener {
                            override fun onClick() {
                                setAccountList()
                            }
                        }), AccountEditFragment::class.java.name)
                    }
                })
            }
        }

        // Fills the list once the adapter exists; setAccountList casts the adapter, so it needs
        // this setup to run first.
        setAccountList()
    }

    private fun getAccountList(): ArrayList<AccountListInfo> {
        // The active account is read from the view model so it can be left out of the list.
        var activeInfo = (mViewModel as LectureViewModel).accountInfo.value

        val sharedPref = context?.getSharedPreferences(context?.getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        return ArrayList<AccountListInfo>()
                .apply {
                    // A missing set yields an empty list, and the list keeps the set's iteration
                    // order.
                    sharedPref?.getStringSet(PREF_STAFF_LIST_IDS, emptySet())?.forEach {
                        val token = sharedPref.getString(PREF_ACCOUNT_TOKEN_PREFIX + it, "")

                        // the currently active account is not listed
                        if (activeInfo?.accountId == it.toIntOrNull())
                            return@forEach

                        // Missing name, domain or account id strings default to "", and a missing
                        // token also ends up as "".
                        val tmp = AccountListInfo(
                                it.toInt(),
                                sharedPref.getString(PREF_STUDIO_NAME_PREFIX + it, ""),
                                sharedPref.getString(PREF_STUDIO_DOMAIN_PREFIX + it, ""),
                                sharedPref.getString(PREF_ACCOUNTID_PREFIX + it, ""),
                                token ?: "")

                        add(tmp)
                    }
                }
    }

    fun setAccountList() {
        // The adapter gets the new list, and the empty-state view is shown exactly when that list
        // has no entries.
        getAccountList().let { accountList ->
            (mAnkoUI.mList.adapter as AccountListAdapter).updateListItems(accountList)
            mAnkoUI.setListEmptyUI(accountList.isEmpty())
        }
    }

}
