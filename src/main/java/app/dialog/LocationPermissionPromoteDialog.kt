/*
 * Shows a non-cancelable prompt about location permission. Its single button hands this dialog to
 * the HomeViewModel obtained from the hosting activity via setActiveDialog. The dialog never
 * dismisses itself here.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.viewmodel.HomeViewModel
import jp.co.selvibex.wespo.R
import jp.co.selvibex.wespo.ViewIds

class LocationPermissionPromoteDialog : BaseDialogFragment() {
    private lateinit var homeViewModel: HomeViewModel
    @Suppress("UNUSED_PARAMETER")
    private fun onPromoteClicked(view: View) {
        // Passes the dialog itself rather than closing it; what happens next is left to the view
        // model.
        homeViewModel.setActiveDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate, before any view or click exists, so the lateinit field is set by
        // the time onPromoteClicked runs.
        homeViewModel = HomeViewModel.getInstanceFromActivity(requireActivity())
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(
            R.layout.fragment_location_permission_promote_dialog, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close it, leaving the main button as the only
        // interaction.
        isCancelable = false
        requireView().findViewById<TextView>(ViewIds.mainButton).apply {
            setOnClickListener(::onPromoteClicked)
        }
    }


    companion object {
        fun newInstance(): LocationPermissionPromoteDialog = LocationPermissionPromoteDialog()
    }
}
