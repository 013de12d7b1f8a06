package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_rxcpp.h: observables, which pass each value given to <code>next</code> on to their subscribed
 * observers (<code>sc::rx::Observable&lt;T&gt;</code>, <code>sc::rx::Observer&lt;T&gt;</code>; of events
 * without value <code>T</code> is <code>void</code>).
 */
public class RxHeader implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// The licence and a blank line come first only when the licence is non-empty. subscribe
		// ignores null and observers already present, so each observer gets each value once.
		// unsubscribe removes every occurrence, and does nothing for an observer that is absent.
		// next calls observers in subscription order. The observers are held by raw pointers,
		// which the observable never deletes. The void specializations exist because next(T value)
		// cannot take a void parameter.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_RXCPP_H_
				#define SC_RXCPP_H_

				#include <algorithm>
				#include <vector>

				namespace sc {
				namespace rx {

				template<class T> class Observer
				{
					public:
						virtual ~Observer() {}
						virtual void next(T value) = 0;
				};

				template<> class Observer<void>
				{
					public:
						virtual ~Observer() {}
						virtual void next() = 0;
				};

				template<class T> class ObservableBase
				{
					public:
						/*! Adds the observer, unless it is subscribed already. */
						void subscribe(Observer<T>* observer)
						{
							if (observer != nullptr && std::find(observers.begin(), observers.end(), observer) == observers.end())
							{
								observers.push_back(observer);
							}
						}

						void unsubscribe(Observer<T>* observer)
						{
							observers.erase(std::remove(observers.begin(), observers.end(), observer), observers.end());
						}

					protected:
						std::vector<Observer<T>*> observers;
				};

				template<class T> class Observable : public ObservableBase<T>
				{
					public:
						void next(T value)
						{
							for (Observer<T>* observer : this->observers)
							{
								observer->next(value);
							}
						}
				};

				template<> class Observable<void> : public ObservableBase<void>
				{
					public:
						void next()
						{
							for (Observer<void>* observer : this->observers)
							{
								observer->next();
							}
						}
				};

				} /* namespace sc::rx */
				} /* namespace sc */

				#endif /* SC_RXCPP_H_ */
				""";
	}
}
