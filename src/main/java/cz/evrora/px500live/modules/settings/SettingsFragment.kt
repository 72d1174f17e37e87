/*
 * Shows the settings as a vertical list and keeps that list in step with the stored user settings.
 * onViewCreated builds the RecyclerView and its adapter first. It then gets SettingsViewModel and
 * observes userSettings, passing each value it emits to the adapter.
 */
package cz.evrora.px500live.modules.settings

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.evrora.px500live.R
import cz.evrora.px500live.modules.settings.viewmodel.SettingsViewModel

class SettingsFragment : Fragment() {

	private lateinit var adapter: SettingsAdapter
	private lateinit var viewModel: SettingsViewModel

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.fragment_settings, container, false)
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The observer writes to the lateinit adapter, so the adapter must be created before any
		// settings value can be delivered.
		configRecyclerView()
		// ViewModelProviders.of(this) ties the model to this fragment, so it outlives
		// configuration changes.
		viewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
		viewModel.userSettings.observe(this, Observer { adapter.userSettings = it })
	}

	private fun configRecyclerView() {
		val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		// The fragment's view is non-null only after onCreateView has returned, which is why this
		// runs from onViewCreated.
		view.findViewById<RecyclerView>(R.id.recyclerView).run {
			this.layoutManager = layoutManager
		}
		adapter = SettingsAdapter(resources)
		view.findViewById<RecyclerView>(R.id.recyclerView).run {
			this.adapter = this@SettingsFragment.adapter
		}
	}


}
