/*
 * Applies one fixed bitwise boolean circuit to the numbered integer words of a shared CipherState.
 * The class keeps the CipherState reference it is built with, and permute runs a thousand
 * straight-line assignments with no loops, branches or locals. Each assignment combines state
 * words with XOR, AND, OR or AND NOT and writes the result back into a state word. Because those
 * operators act on each bit position separately, every bit position of the words is an independent
 * evaluation of the same circuit. Many words serve as scratch that is overwritten and reread, so
 * the statement order is part of the computation; other words get a new value XORed into what they
 * held before the call, and that sum then drives later steps.
 */
package unnamed;

/**
 * Has one field and one method, and each instance stays bound to the CipherState given to its
 * constructor, so two instances built on the same state change the same words and see each other's
 * results; what permute leaves behind is exactly what the next call on that state starts from.
 */
final class BitslicePermutation implements BlockCipher {

    /**
     * Every operand and every destination in permute is a field of this object; the class itself
     * keeps no data, and the reference is never reassigned after construction.
     */
    private final CipherState state;

    /**
     * Stores the given reference as it is, without a copy or a check; a null argument is accepted
     * here and only surfaces as a NullPointerException at the first state access in permute.
     */
    BitslicePermutation(CipherState cipherState) {
        super();
        this.state = cipherState;
    }

    // Evaluates a fixed bitsliced boolean circuit in place on the shared state words;
    // the byte arrays are not read or written.
    @Override
    public final void permute(byte[] input, byte[] output) {
        // slice160 becomes its old value XORed with slice120 and then with slice25; with example
        // bits 1010, 1100 and 0110 that gives 0110 and then 0000. The example holds position by
        // position for words of any width, since each bit is computed on its own.
        this.state.slice160 = this.state.slice120 ^ this.state.slice160;
        this.state.slice160 = this.state.slice160 ^ this.state.slice25;
        // Reads the slice160 just produced, so it must stay below the two XORs above; after this
        // read slice160 is free, and it is reused as scratch a few steps later.
        this.state.slice148 = this.state.slice160 ^ this.state.slice148;
        // slice121 becomes (slice25 AND slice121) XOR slice150, using slice150 as it stood on
        // entry. The step after next overwrites slice150, so swapping the two would feed slice1
        // XOR slice55 into slice121 instead. Where a bit of slice25 is 0, the result is just
        // slice150's bit.
        this.state.slice121 = this.state.slice25 & this.state.slice121;
        this.state.slice121 = this.state.slice150 ^ this.state.slice121;
        // From here slice150 is scratch holding slice1 XOR slice55, and slice160 holds that value
        // XORed with slice39; both are reread when slice135 and slice154 are built below.
        this.state.slice150 = this.state.slice1 ^ this.state.slice55;
        this.state.slice160 = this.state.slice150 ^ this.state.slice39;
        // (slice39 OR slice150) XOR slice150 reduces to slice39 AND NOT slice150: where slice150
        // is 1 the OR is 1 and the XOR clears it, and where it is 0 the result is slice39. With
        // slice39 = 1100 and slice150 = 1010 this gives 1110 XOR 1010 = 0100.
        this.state.slice120 = this.state.slice39 | this.state.slice150;
        this.state.slice120 = this.state.slice150 ^ this.state.slice120;
        this.state.slice73 = this.state.slice120 ^ this.state.slice73;
        // The OR of slice39 and slice150 is recomputed because the previous copy in slice120 was
        // just consumed into slice73. This time it is cleared where slice63 is 1 and XORed with
        // slice155 before being folded into slice145.
        this.state.slice120 = this.state.slice39 | this.state.slice150;
        this.state.slice120 = this.state.slice120 & ~this.state.slice63;
        this.state.slice120 = this.state.slice155 ^ this.state.slice120;
        this.state.slice145 = this.state.slice120 ^ this.state.slice145;
        // A fresh slice120 chain alternates masking and mixing: (slice1 AND NOT slice39) XOR
        // slice55, ORed with slice63, XORed with slice138, ORed with slice47 and finally XORed
        // with slice73. It reads slice73 after the XOR update above and before slice73 is
        // reassigned just below, so it has to sit between those two writes.
        this.state.slice120 = this.state.slice1 & ~this.state.slice39;
        this.state.slice120 = this.state.slice55 ^ this.state.slice120;
        this.state.slice120 = this.state.slice63 | this.state.slice120;
        this.state.slice120 = this.state.slice138 ^ this.state.slice120;
        this.state.slice120 = this.state.slice47 | this.state.slice120;
        this.state.slice120 = this.state.slice73 ^ this.state.slice120;
        // slice73 is now scratch: ((slice1 XOR slice17) AND slice25) XOR slice147 keeps slice63
        // only where that value is 0, and the result is XORed with the slice121 built at the top.
        // slice147 is read here with its entry value, because it is rewritten only afterwards, as
        // slice55 AND slice1.
        this.state.slice73 = this.state.slice1 ^ this.state.slice17;
        this.state.slice73 = this.state.slice73 & this.state.slice25;
        this.state.slice73 = this.state.slice147 ^ this.state.slice73;
        this.state.slice73 = this.state.slice63 & ~this.state.slice73;
        this.state.slice73 = this.state.slice121 ^ this.state.slice73;
        // The result is XORed into slice99, and that sum into slice26, so both keep what they held
        // on entry: slice99 = 0110 XORed with slice73 = 0011 becomes 0101. The same pattern recurs
        // throughout the method: an intermediate is XORed into a state word, and that word is then
        // reread as an input by the steps that follow.
        this.state.slice99 = this.state.slice73 ^ this.state.slice99;
        this.state.slice26 = this.state.slice99 ^ this.state.slice26;
        // Both read slice26 after its update and so depend on the value just XORed in. With
        // slice26 = 1100 and slice42 = 1010, slice99 becomes 0100 and slice73 becomes 1110.
        this.state.slice99 = this.state.slice26 & ~this.state.slice42;
        this.state.slice73 = this.state.slice42 | this.state.slice26;
        // slice147 = slice55 AND slice1 is a shared subterm. It is masked by slice63 here, XORed
        // into slice135 and combined with slice39 in several ways. It is later narrowed to slice55
        // AND NOT (slice55 AND slice1), which is slice55 AND NOT slice1.
        this.state.slice147 = this.state.slice55 & this.state.slice1;
        this.state.slice138 = this.state.slice147 & this.state.slice63;
        this.state.slice138 = this.state.slice141 ^ this.state.slice138;
        this.state.slice138 = this.state.slice138 & ~this.state.slice47;
        // slice135 takes slice147 into its entry value and is handed to slice70, which is then
        // widened by OR with slice47. slice135 is reused as scratch immediately after, so slice70
        // must take its copy first.
        this.state.slice135 = this.state.slice147 ^ this.state.slice135;
        this.state.slice70 = this.state.slice135 ^ this.state.slice70;
        this.state.slice70 = this.state.slice47 | this.state.slice70;
        // slice135 is rebuilt as ((slice147 AND NOT slice39) XOR slice150) OR slice63, then XOR
        // slice160. The result updates slice85, which is ORed with slice31, XORed with slice72 and
        // folded into slice58. slice31 still has its entry value here, because it is replaced only
        // much further down.
        this.state.slice135 = this.state.slice147 & ~this.state.slice39;
        this.state.slice135 = this.state.slice150 ^ this.state.slice135;
        this.state.slice135 = this.state.slice63 | this.state.slice135;
        this.state.slice135 = this.state.slice160 ^ this.state.slice135;
        this.state.slice85 = this.state.slice135 ^ this.state.slice85;
        this.state.slice85 = this.state.slice85 | this.state.slice31;
        this.state.slice85 = this.state.slice72 ^ this.state.slice85;
        this.state.slice58 = this.state.slice85 ^ this.state.slice58;
        // Both read the new slice58: slice85 keeps slice42 where slice58 is 0, and slice72 keeps
        // slice26 where slice58 is 0. Overwriting slice85 and slice72 is possible at this point
        // because their earlier values were already folded into slice58.
        this.state.slice85 = this.state.slice42 & ~this.state.slice58;
        this.state.slice72 = this.state.slice26 & ~this.state.slice58;
        // slice135 becomes (slice39 OR slice147) XOR slice91, reading slice91 as it stood on
        // entry; slice91 is reassigned in the next step, so this read must come first.
        this.state.slice135 = this.state.slice39 | this.state.slice147;
        this.state.slice135 = this.state.slice91 ^ this.state.slice135;
        // (slice147 AND NOT slice39) XOR slice147 reduces to slice147 AND slice39: where slice39
        // is 1 the masked term is 0 and the XOR restores slice147, and where it is 0 both terms
        // match and cancel. With slice147 = 1100 and slice39 = 1010 the steps give 0100 and then
        // 1000, which equals 1100 AND 1010.
        this.state.slice91 = this.state.slice147 & ~this.state.slice39;
        this.state.slice91 = this.state.slice147 ^ this.state.slice91;
        // slice150 is no longer needed as slice1 XOR slice55 and becomes (slice91 AND NOT slice63)
        // XOR slice89. It is added into slice138, which is then ORed with slice31, XORed with the
        // long slice120 chain and folded into slice60.
        this.state.slice150 = this.state.slice91 & ~this.state.slice63;
        this.state.slice150 = this.state.slice89 ^ this.state.slice150;
        this.state.slice138 = this.state.slice150 ^ this.state.slice138;
        this.state.slice138 = this.state.slice138 | this.state.slice31;
        this.state.slice138 = this.state.slice120 ^ this.state.slice138;
        this.state.slice60 = this.state.slice138 ^ this.state.slice60;
        // From here until slice157 is rebuilt, the steps derive combinations of slice6, slice14,
        // slice38 and the new slice60. They are parked in scratch words such as slice89, slice132,
        // slice155, slice110 and slice92, none of which is read again until slice30 has been
        // updated; each is then ORed with slice30 or masked by it.
        this.state.slice138 = this.state.slice6 & this.state.slice60;
        // The three steps give slice120 = ((slice6 AND NOT slice60) AND slice14) XOR slice60,
        // which equals slice60 OR (slice6 AND slice14): where slice60 is 1 the masked term is 0
        // and the XOR yields 1, and where it is 0 the result is slice6 AND slice14. It is reread
        // when slice89 is combined with slice30.
        this.state.slice120 = this.state.slice6 & ~this.state.slice60;
        this.state.slice120 = this.state.slice120 & this.state.slice14;
        this.state.slice120 = this.state.slice60 ^ this.state.slice120;
        // slice111 holds slice60 XORed into its entry value only long enough for slice141 to read
        // it, and is overwritten with slice38 OR slice60 right after that read.
        this.state.slice111 = this.state.slice60 ^ this.state.slice111;
        // slice150 becomes slice60 AND NOT slice38. The next two steps compute slice6 AND slice150
        // twice, once into slice89 and once back into slice150, so at that point both equal slice6
        // AND slice60 AND NOT slice38. slice89 keeps the bare copy while slice150 is XORed with
        // slice60, folded into slice161 and cleared where slice14 is 1.
        this.state.slice150 = this.state.slice60 & ~this.state.slice38;
        this.state.slice89 = this.state.slice6 & this.state.slice150;
        this.state.slice150 = this.state.slice6 & this.state.slice150;
        this.state.slice150 = this.state.slice60 ^ this.state.slice150;
        this.state.slice161 = this.state.slice150 ^ this.state.slice161;
        this.state.slice150 = this.state.slice150 & ~this.state.slice14;
        this.state.slice150 = this.state.slice60 ^ this.state.slice150;
        // slice141 = slice38 AND NOT slice60, and (slice6 AND slice141) XOR slice141 reduces to
        // slice141 AND NOT slice6. slice155 thus ends as slice38 AND NOT slice60 AND NOT slice6
        // AND NOT slice14: for slice38 = 1 with slice60, slice6 and slice14 all 0 it is 1, and
        // setting any of those three to 1 makes it 0.
        this.state.slice141 = this.state.slice38 & ~this.state.slice60;
        this.state.slice155 = this.state.slice6 & this.state.slice141;
        this.state.slice155 = this.state.slice141 ^ this.state.slice155;
        this.state.slice155 = this.state.slice155 & ~this.state.slice14;
        // slice141 is then overwritten with slice14 AND NOT (slice6 AND slice141) and XORed with
        // slice111, which still holds slice60 XOR its entry value; the reassignment of slice111
        // that follows must stay after this read.
        this.state.slice141 = this.state.slice6 & this.state.slice141;
        this.state.slice141 = this.state.slice14 & ~this.state.slice141;
        this.state.slice141 = this.state.slice111 ^ this.state.slice141;
        this.state.slice111 = this.state.slice38 | this.state.slice60;
        this.state.slice106 = this.state.slice6 & ~this.state.slice111;
        this.state.slice138 = this.state.slice111 ^ this.state.slice138;
        this.state.slice138 = this.state.slice14 & ~this.state.slice138;
        // (slice38 OR slice60) AND NOT slice60 is slice38 AND NOT slice60, so slice132 becomes
        // (slice6 AND NOT that) XOR (slice38 OR slice60). For slice38 = 1, slice60 = 0 and slice6
        // = 1, the masked term is 0 and the result is 1.
        this.state.slice132 = this.state.slice111 & ~this.state.slice60;
        this.state.slice132 = this.state.slice6 & ~this.state.slice132;
        this.state.slice132 = this.state.slice111 ^ this.state.slice132;
        // slice111 is reused a third time, now as slice38 AND slice60. slice108 = slice60 AND NOT
        // slice111 reduces to slice60 AND NOT slice38, because removing from slice60 the bits
        // where both are set leaves exactly the bits where slice38 is 0.
        this.state.slice111 = this.state.slice38 & this.state.slice60;
        this.state.slice97 = this.state.slice111 ^ this.state.slice6;
        this.state.slice97 = this.state.slice14 | this.state.slice97;
        this.state.slice108 = this.state.slice60 & ~this.state.slice111;
        this.state.slice110 = this.state.slice6 & ~this.state.slice108;
        // slice66 must be taken before slice110 is ORed with slice14, since it needs the narrower
        // slice6 AND NOT slice108. The widened slice110 then takes slice159 with its entry value.
        this.state.slice66 = this.state.slice110 & this.state.slice14;
        this.state.slice110 = this.state.slice14 | this.state.slice110;
        this.state.slice110 = this.state.slice159 ^ this.state.slice110;
        this.state.slice108 = this.state.slice6 & ~this.state.slice108;
        this.state.slice108 = this.state.slice111 ^ this.state.slice108;
        this.state.slice97 = this.state.slice108 ^ this.state.slice97;
        // slice92 mixes slice111 into its entry value, keeps only the bits where slice14 is 1, and
        // XORs in slice159. slice159 still has its entry value here and is overwritten next with
        // slice38 XOR slice60, so this read must come first.
        this.state.slice92 = this.state.slice111 ^ this.state.slice92;
        this.state.slice92 = this.state.slice14 & this.state.slice92;
        this.state.slice92 = this.state.slice159 ^ this.state.slice92;
        this.state.slice159 = this.state.slice38 ^ this.state.slice60;
        this.state.slice136 = this.state.slice6 & ~this.state.slice159;
        this.state.slice136 = this.state.slice111 ^ this.state.slice136;
        this.state.slice138 = this.state.slice136 ^ this.state.slice138;
        this.state.slice159 = this.state.slice159 ^ this.state.slice6;
        this.state.slice66 = this.state.slice159 ^ this.state.slice66;
        // slice157 takes slice91 (slice147 AND slice39) into its entry value, is ORed with
        // slice47, XORed with slice109's entry value, cleared where slice31 is 1 and XORed with
        // slice145; the result is folded into slice10. slice109 must be read here, before it is
        // reassigned as slice9 AND NOT slice1.
        this.state.slice157 = this.state.slice91 ^ this.state.slice157;
        this.state.slice157 = this.state.slice47 | this.state.slice157;
        this.state.slice157 = this.state.slice109 ^ this.state.slice157;
        this.state.slice157 = this.state.slice157 & ~this.state.slice31;
        this.state.slice157 = this.state.slice145 ^ this.state.slice157;
        this.state.slice10 = this.state.slice157 ^ this.state.slice10;
        // slice55 AND NOT (slice55 AND slice1) is slice55 AND NOT slice1. ORed with slice39 and
        // XORed with slice154's entry value, it becomes the new slice147. slice154 is then
        // reassigned from that slice147 and slice160, and its value is folded into slice64.
        this.state.slice147 = this.state.slice55 & ~this.state.slice147;
        this.state.slice147 = this.state.slice39 | this.state.slice147;
        this.state.slice147 = this.state.slice154 ^ this.state.slice147;
        this.state.slice154 = this.state.slice63 & ~this.state.slice147;
        this.state.slice154 = this.state.slice160 ^ this.state.slice154;
        this.state.slice64 = this.state.slice154 ^ this.state.slice64;
        // slice147 is cleared where slice63 is 1, XORed with slice135 and combined into slice70.
        // slice70 then drops the bits where slice31 is 1, takes the new slice64 and is folded into
        // slice8, so slice64 has to be updated before this read.
        this.state.slice147 = this.state.slice147 & ~this.state.slice63;
        this.state.slice147 = this.state.slice135 ^ this.state.slice147;
        this.state.slice70 = this.state.slice147 ^ this.state.slice70;
        this.state.slice70 = this.state.slice70 & ~this.state.slice31;
        this.state.slice70 = this.state.slice64 ^ this.state.slice70;
        this.state.slice8 = this.state.slice70 ^ this.state.slice8;
        // With slice8 updated, the next steps lay out its combinations with slice32. slice64,
        // slice154 and slice157 get slice8 AND slice32; slice70 and slice145 get slice8 AND NOT
        // slice32; slice147 and slice135 get slice8 AND slice32 AND NOT slice24. slice160 gets
        // (slice8 AND NOT slice32) XOR slice32, which equals slice8 OR slice32: for 1100 and 1010
        // that is 0100 XOR 1010 = 1110.
        this.state.slice70 = this.state.slice8 & ~this.state.slice32;
        this.state.slice64 = this.state.slice8 & this.state.slice32;
        this.state.slice147 = this.state.slice64 & ~this.state.slice24;
        this.state.slice135 = this.state.slice64 & ~this.state.slice24;
        this.state.slice154 = this.state.slice8 & this.state.slice32;
        this.state.slice160 = this.state.slice8 & ~this.state.slice32;
        this.state.slice160 = this.state.slice32 ^ this.state.slice160;
        this.state.slice157 = this.state.slice8 & this.state.slice32;
        this.state.slice145 = this.state.slice8 & ~this.state.slice32;
        // slice109 is rebuilt as slice9 AND NOT slice1, reading slice9 long before slice9 is
        // updated. It feeds slice126 here and slice67 further on, and both reads must come before
        // slice109 is reassigned as slice17 AND NOT slice1.
        this.state.slice109 = this.state.slice9 & ~this.state.slice1;
        this.state.slice126 = this.state.slice109 ^ this.state.slice126;
        this.state.slice126 = this.state.slice126 & ~this.state.slice63;
        this.state.slice126 = this.state.slice121 ^ this.state.slice126;
        this.state.slice151 = this.state.slice126 ^ this.state.slice151;
        this.state.slice30 = this.state.slice151 ^ this.state.slice30;
        // Each of these combines a term prepared from slice6, slice14, slice38 and slice60 with
        // the updated slice30, by OR or by AND NOT, and then XORs in a second prepared term. For
        // example slice89 becomes (slice30 OR slice89) XOR slice120, so where slice30 is 1 the
        // result is the inverse of slice120.
        this.state.slice89 = this.state.slice30 | this.state.slice89;
        this.state.slice89 = this.state.slice120 ^ this.state.slice89;
        this.state.slice132 = this.state.slice30 | this.state.slice132;
        this.state.slice132 = this.state.slice108 ^ this.state.slice132;
        this.state.slice155 = this.state.slice30 | this.state.slice155;
        this.state.slice155 = this.state.slice97 ^ this.state.slice155;
        this.state.slice143 = this.state.slice30 ^ this.state.slice143;
        // slice97 = slice0 OR slice30 and slice108 = that AND NOT slice30, which reduces to slice0
        // AND NOT slice30; with slice0 = 1100 and slice30 = 1010 these are 1110 and 0100. The
        // block that follows derives several two-input combinations of slice0 and slice30, each
        // used bare or ANDed with slice54.
        this.state.slice97 = this.state.slice0 | this.state.slice30;
        this.state.slice108 = this.state.slice97 & ~this.state.slice30;
        this.state.slice120 = this.state.slice54 & ~this.state.slice108;
        this.state.slice120 = this.state.slice0 ^ this.state.slice120;
        // (slice54 AND NOT x) XOR x equals slice54 OR x, so with x = slice0 OR slice30, slice151
        // ends as the OR of all three words. slice126 keeps the bare mask slice54 AND NOT x, which
        // is later XORed with slice81.
        this.state.slice151 = this.state.slice54 & ~this.state.slice97;
        this.state.slice151 = this.state.slice97 ^ this.state.slice151;
        this.state.slice126 = this.state.slice54 & ~this.state.slice97;
        // slice54 AND slice121 (slice54 AND slice0 AND slice30) is computed three times into
        // separate words, because two of the copies are XORed with different operands at once:
        // with slice0 for slice91 and with slice30 for slice136. slice159 keeps the bare product.
        this.state.slice121 = this.state.slice0 & this.state.slice30;
        this.state.slice91 = this.state.slice54 & this.state.slice121;
        this.state.slice91 = this.state.slice0 ^ this.state.slice91;
        this.state.slice159 = this.state.slice54 & this.state.slice121;
        this.state.slice136 = this.state.slice54 & this.state.slice121;
        this.state.slice136 = this.state.slice30 ^ this.state.slice136;
        // slice126 and slice77 read slice81 = slice0 AND NOT slice30 unmasked, so the step that
        // finally stores slice54 AND slice81 back into slice81 must come after them. The ANDed
        // copies in slice119, slice87, slice96 and slice163 are each combined with a different
        // partner afterwards.
        this.state.slice81 = this.state.slice0 & ~this.state.slice30;
        this.state.slice126 = this.state.slice81 ^ this.state.slice126;
        this.state.slice119 = this.state.slice54 & this.state.slice81;
        this.state.slice77 = this.state.slice81 ^ this.state.slice54;
        this.state.slice87 = this.state.slice54 & this.state.slice81;
        this.state.slice87 = this.state.slice30 ^ this.state.slice87;
        this.state.slice96 = this.state.slice54 & this.state.slice81;
        this.state.slice163 = this.state.slice54 & this.state.slice81;
        this.state.slice163 = this.state.slice121 ^ this.state.slice163;
        this.state.slice81 = this.state.slice54 & this.state.slice81;
        // slice111, still slice38 AND slice60, is cleared where slice30 is 1 and XORed with
        // slice106 (slice6 AND NOT (slice38 OR slice60)). slice106 is then free and is reused for
        // (slice54 AND slice30) XOR slice121.
        this.state.slice111 = this.state.slice111 & ~this.state.slice30;
        this.state.slice111 = this.state.slice106 ^ this.state.slice111;
        this.state.slice106 = this.state.slice54 & this.state.slice30;
        this.state.slice106 = this.state.slice121 ^ this.state.slice106;
        this.state.slice164 = this.state.slice30 & ~this.state.slice0;
        this.state.slice119 = this.state.slice164 ^ this.state.slice119;
        this.state.slice164 = this.state.slice54 & this.state.slice164;
        // In each pair a prepared term is read just before its word is reassigned: slice141 feeds
        // slice138 before becoming (slice54 AND slice30) XOR slice0, and slice92 and slice66 feed
        // slice161 and slice110 before being rebuilt from slice0 XOR slice30.
        this.state.slice138 = this.state.slice30 | this.state.slice138;
        this.state.slice138 = this.state.slice141 ^ this.state.slice138;
        this.state.slice141 = this.state.slice54 & this.state.slice30;
        this.state.slice141 = this.state.slice0 ^ this.state.slice141;
        this.state.slice161 = this.state.slice161 & ~this.state.slice30;
        this.state.slice161 = this.state.slice92 ^ this.state.slice161;
        this.state.slice110 = this.state.slice110 & ~this.state.slice30;
        this.state.slice110 = this.state.slice66 ^ this.state.slice110;
        // slice66 = slice0 XOR slice30 and slice92 = slice54 AND NOT slice66. The same mask is
        // recomputed into slice66 only after slice164 and slice96 have taken the unmasked XOR, and
        // it is then XORed with slice0. With slice0 = 1100, slice30 = 1010 and slice54 = 1111, the
        // XOR is 0110, the mask 1001 and the final slice66 0101.
        this.state.slice66 = this.state.slice0 ^ this.state.slice30;
        this.state.slice92 = this.state.slice54 & ~this.state.slice66;
        this.state.slice164 = this.state.slice66 ^ this.state.slice164;
        this.state.slice96 = this.state.slice66 ^ this.state.slice96;
        this.state.slice66 = this.state.slice54 & ~this.state.slice66;
        this.state.slice66 = this.state.slice0 ^ this.state.slice66;
        this.state.slice150 = this.state.slice150 & ~this.state.slice30;
        this.state.slice150 = this.state.slice83 ^ this.state.slice150;
        // slice109 (slice9 AND NOT slice1) is chained through slice67 and slice122 into slice95.
        // slice33 is kept only where that chain is 0, slice13 is XORed in, and the result is
        // folded into slice40. slice13 is read here before it is reassigned two steps later.
        this.state.slice67 = this.state.slice109 ^ this.state.slice67;
        this.state.slice122 = this.state.slice67 ^ this.state.slice122;
        this.state.slice95 = this.state.slice122 ^ this.state.slice95;
        this.state.slice95 = this.state.slice33 & ~this.state.slice95;
        this.state.slice95 = this.state.slice13 ^ this.state.slice95;
        this.state.slice40 = this.state.slice95 ^ this.state.slice40;
        // Once slice40 has changed, slice95 and slice13 both become slice24 AND NOT slice40, and
        // slice122 and slice67 both become slice40 OR slice24. Each copy is later XORed with a
        // different slice2 term, such as slice24 AND NOT slice2 for slice95 and slice24 XOR slice2
        // for slice13.
        this.state.slice95 = this.state.slice24 & ~this.state.slice40;
        this.state.slice13 = this.state.slice24 & ~this.state.slice40;
        this.state.slice122 = this.state.slice40 | this.state.slice24;
        this.state.slice67 = this.state.slice40 | this.state.slice24;
        // (slice17 OR slice1) XOR slice1 reduces to slice17 AND NOT slice1. It is kept only where
        // slice25 is 1, XORed with slice156 and folded into slice90. slice33 then survives only
        // where slice90 is 0, and slice148 from the opening steps is XORed in before slice12 is
        // updated.
        this.state.slice109 = this.state.slice17 | this.state.slice1;
        this.state.slice109 = this.state.slice1 ^ this.state.slice109;
        this.state.slice109 = this.state.slice109 & this.state.slice25;
        this.state.slice109 = this.state.slice156 ^ this.state.slice109;
        this.state.slice90 = this.state.slice109 ^ this.state.slice90;
        this.state.slice90 = this.state.slice33 & ~this.state.slice90;
        this.state.slice90 = this.state.slice148 ^ this.state.slice90;
        this.state.slice12 = this.state.slice90 ^ this.state.slice12;
        // slice104 drops its bits where slice2 is 1, takes slice139 and goes into slice80, which
        // is ORed with slice56, XORed with slice124 and folded into slice37. slice2 is read here
        // with its entry value; it is replaced only after this whole slice37 stretch.
        this.state.slice104 = this.state.slice104 & ~this.state.slice2;
        this.state.slice104 = this.state.slice139 ^ this.state.slice104;
        this.state.slice80 = this.state.slice104 ^ this.state.slice80;
        this.state.slice80 = this.state.slice56 | this.state.slice80;
        this.state.slice80 = this.state.slice124 ^ this.state.slice80;
        this.state.slice37 = this.state.slice80 ^ this.state.slice37;
        // The updated slice37 acts as a selector: x = (slice37 AND y) XOR z equals z where slice37
        // is 0 and y XOR z where it is 1. With slice37 = 1100, y = 1010 and z = 0110, the AND is
        // 1000 and the result is 1110: the low two bits copy z, and the high two are 10 XOR 01.
        this.state.slice68 = this.state.slice37 & this.state.slice68;
        this.state.slice68 = this.state.slice18 ^ this.state.slice68;
        // slice68 and slice74 are ORed with slice61 while slice61 still holds its entry value, and
        // slice125 and slice107 are cleared where it is 1; the slice18, slice75 and slice118 terms
        // are ORed with slice130 in the same way.
        this.state.slice68 = this.state.slice68 | this.state.slice61;
        this.state.slice18 = this.state.slice37 & this.state.slice75;
        this.state.slice18 = this.state.slice65 ^ this.state.slice18;
        this.state.slice18 = this.state.slice130 | this.state.slice18;
        this.state.slice140 = this.state.slice37 & this.state.slice140;
        this.state.slice140 = this.state.slice94 ^ this.state.slice140;
        this.state.slice78 = this.state.slice37 & ~this.state.slice78;
        this.state.slice78 = this.state.slice128 ^ this.state.slice78;
        this.state.slice74 = this.state.slice37 & this.state.slice74;
        this.state.slice74 = this.state.slice76 ^ this.state.slice74;
        this.state.slice74 = this.state.slice74 | this.state.slice61;
        this.state.slice76 = this.state.slice37 & ~this.state.slice118;
        this.state.slice76 = this.state.slice79 ^ this.state.slice76;
        this.state.slice18 = this.state.slice76 ^ this.state.slice18;
        this.state.slice75 = this.state.slice37 & this.state.slice75;
        this.state.slice75 = this.state.slice144 ^ this.state.slice75;
        this.state.slice75 = this.state.slice130 | this.state.slice75;
        this.state.slice125 = this.state.slice37 & this.state.slice125;
        this.state.slice125 = this.state.slice71 ^ this.state.slice125;
        this.state.slice125 = this.state.slice125 & ~this.state.slice61;
        this.state.slice84 = this.state.slice37 & ~this.state.slice84;
        this.state.slice84 = this.state.slice69 ^ this.state.slice84;
        this.state.slice68 = this.state.slice84 ^ this.state.slice68;
        // slice68 is completed as slice84 XOR its slice61-widened form and folded into slice16.
        // That starts a block built on slice8, slice16, slice32 and slice24, whose results are
        // masked by slice0.
        this.state.slice16 = this.state.slice68 ^ this.state.slice16;
        // slice68 is scratch slice32 AND slice16 here. slice84 = slice32 AND NOT slice68 reduces
        // to slice32 AND NOT slice16 and then becomes (slice8 AND NOT that) XOR slice68. slice69 =
        // slice8 AND slice68 holds the bits where slice8, slice16 and slice32 are all 1.
        this.state.slice68 = this.state.slice32 & this.state.slice16;
        this.state.slice157 = this.state.slice68 ^ this.state.slice157;
        this.state.slice157 = this.state.slice24 | this.state.slice157;
        this.state.slice84 = this.state.slice32 & ~this.state.slice68;
        this.state.slice84 = this.state.slice8 & ~this.state.slice84;
        this.state.slice84 = this.state.slice68 ^ this.state.slice84;
        this.state.slice69 = this.state.slice8 & this.state.slice68;
        this.state.slice71 = this.state.slice8 & this.state.slice16;
        this.state.slice144 = this.state.slice71 & ~this.state.slice24;
        this.state.slice144 = this.state.slice160 ^ this.state.slice144;
        this.state.slice71 = this.state.slice24 | this.state.slice71;
        this.state.slice76 = this.state.slice32 & ~this.state.slice16;
        this.state.slice76 = this.state.slice76 ^ this.state.slice8;
        this.state.slice135 = this.state.slice76 ^ this.state.slice135;
        this.state.slice135 = this.state.slice135 & ~this.state.slice0;
        // slice79 = slice16 AND NOT slice32 is read in its narrow form by the steps that build
        // slice128, slice154 and slice144, and only afterwards widened by OR with slice24; moving
        // that OR up would change all three.
        this.state.slice79 = this.state.slice16 & ~this.state.slice32;
        this.state.slice128 = this.state.slice8 & this.state.slice79;
        this.state.slice128 = this.state.slice68 ^ this.state.slice128;
        this.state.slice128 = this.state.slice24 | this.state.slice128;
        this.state.slice128 = this.state.slice84 ^ this.state.slice128;
        this.state.slice154 = this.state.slice79 ^ this.state.slice154;
        // slice154 is read in two complementary forms, both XORed with slice70 (slice8 AND NOT
        // slice32). slice84 uses slice154 AND NOT slice24 and is then cleared where slice0 is 1;
        // slice154's own update uses slice24 AND NOT slice154 and is ORed with slice0.
        this.state.slice84 = this.state.slice154 & ~this.state.slice24;
        this.state.slice84 = this.state.slice70 ^ this.state.slice84;
        this.state.slice84 = this.state.slice84 & ~this.state.slice0;
        this.state.slice84 = this.state.slice144 ^ this.state.slice84;
        this.state.slice154 = this.state.slice24 & ~this.state.slice154;
        this.state.slice154 = this.state.slice70 ^ this.state.slice154;
        this.state.slice154 = this.state.slice0 | this.state.slice154;
        this.state.slice144 = this.state.slice79 & ~this.state.slice0;
        this.state.slice79 = this.state.slice79 | this.state.slice24;
        // slice68 is reused as slice16 OR slice32. slice94 first holds slice68 XOR slice8 for
        // slice157, then (slice16 OR slice32) AND NOT slice32, which is slice16 AND NOT slice32,
        // the same value slice79 had before it was widened.
        this.state.slice68 = this.state.slice16 | this.state.slice32;
        this.state.slice94 = this.state.slice68 ^ this.state.slice8;
        this.state.slice157 = this.state.slice94 ^ this.state.slice157;
        this.state.slice94 = this.state.slice68 & ~this.state.slice32;
        this.state.slice145 = this.state.slice94 ^ this.state.slice145;
        this.state.slice65 = this.state.slice145 | this.state.slice24;
        this.state.slice65 = this.state.slice64 ^ this.state.slice65;
        this.state.slice65 = this.state.slice65 & ~this.state.slice0;
        this.state.slice145 = this.state.slice145 | this.state.slice24;
        this.state.slice145 = this.state.slice76 ^ this.state.slice145;
        this.state.slice154 = this.state.slice145 ^ this.state.slice154;
        // (slice8 AND NOT slice68) XOR slice68 equals slice8 OR slice68, so slice145 briefly holds
        // slice8 OR slice16 OR slice32; for slice8 = 0001, slice16 = 0100 and slice32 = 0010 that
        // is 0111. slice24 is then kept only where that union is 0, and slice160 (still slice8 OR
        // slice32) is XORed in.
        this.state.slice145 = this.state.slice8 & ~this.state.slice68;
        this.state.slice145 = this.state.slice68 ^ this.state.slice145;
        this.state.slice145 = this.state.slice24 & ~this.state.slice145;
        this.state.slice145 = this.state.slice160 ^ this.state.slice145;
        this.state.slice144 = this.state.slice145 ^ this.state.slice144;
        // slice145 = slice16 XOR slice32 is folded into slice160, slice71, slice147 and slice69,
        // and through them into slice79, slice135 and slice65. slice160 must be rebuilt before
        // slice79 reads it, since its earlier value, slice8 OR slice32, was consumed just above.
        this.state.slice145 = this.state.slice16 ^ this.state.slice32;
        this.state.slice160 = this.state.slice8 & this.state.slice145;
        this.state.slice160 = this.state.slice94 ^ this.state.slice160;
        this.state.slice79 = this.state.slice160 ^ this.state.slice79;
        this.state.slice79 = this.state.slice79 & ~this.state.slice0;
        this.state.slice79 = this.state.slice128 ^ this.state.slice79;
        this.state.slice71 = this.state.slice145 ^ this.state.slice71;
        this.state.slice135 = this.state.slice71 ^ this.state.slice135;
        this.state.slice147 = this.state.slice145 ^ this.state.slice147;
        this.state.slice147 = this.state.slice0 | this.state.slice147;
        this.state.slice147 = this.state.slice157 ^ this.state.slice147;
        this.state.slice69 = this.state.slice145 ^ this.state.slice69;
        this.state.slice69 = this.state.slice24 & this.state.slice69;
        this.state.slice69 = this.state.slice70 ^ this.state.slice69;
        this.state.slice65 = this.state.slice69 ^ this.state.slice65;
        // Three more slice37 selections, each XORed with a different word. slice107 is the one
        // that is cleared where slice61 is 1, XORed with the slice78 selection from the start of
        // this stretch and folded into slice22.
        this.state.slice115 = this.state.slice37 & this.state.slice115;
        this.state.slice115 = this.state.slice131 ^ this.state.slice115;
        this.state.slice75 = this.state.slice115 ^ this.state.slice75;
        this.state.slice118 = this.state.slice37 & ~this.state.slice118;
        this.state.slice118 = this.state.slice133 ^ this.state.slice118;
        this.state.slice118 = this.state.slice118 | this.state.slice130;
        this.state.slice107 = this.state.slice37 & ~this.state.slice107;
        this.state.slice107 = this.state.slice114 ^ this.state.slice107;
        this.state.slice107 = this.state.slice107 & ~this.state.slice61;
        this.state.slice107 = this.state.slice78 ^ this.state.slice107;
        this.state.slice22 = this.state.slice107 ^ this.state.slice22;
        // The updated slice22 now selects four pairs, each producing an XOR update: slice29 from
        // slice110 and slice111, slice33 from slice150 and slice89, slice51 from slice138 and
        // slice132, and slice55 from slice155 and slice161. For example, where slice22 is 0, the
        // value XORed into slice29 is just slice110.
        this.state.slice111 = this.state.slice22 & ~this.state.slice111;
        this.state.slice111 = this.state.slice110 ^ this.state.slice111;
        this.state.slice29 = this.state.slice111 ^ this.state.slice29;
        this.state.slice89 = this.state.slice89 & this.state.slice22;
        this.state.slice89 = this.state.slice150 ^ this.state.slice89;
        this.state.slice33 = this.state.slice89 ^ this.state.slice33;
        this.state.slice132 = this.state.slice22 & ~this.state.slice132;
        this.state.slice132 = this.state.slice138 ^ this.state.slice132;
        this.state.slice51 = this.state.slice132 ^ this.state.slice51;
        this.state.slice161 = this.state.slice22 & ~this.state.slice161;
        this.state.slice161 = this.state.slice155 ^ this.state.slice161;
        this.state.slice55 = this.state.slice161 ^ this.state.slice55;
        // slice117 is another slice37 selection and is XORed into slice118. The sum is kept where
        // slice59 is 1, XORed with slice75 and folded into slice62. slice118 is reused with
        // slice59 further down, ORed rather than ANDed.
        this.state.slice117 = this.state.slice37 & ~this.state.slice117;
        this.state.slice117 = this.state.slice142 ^ this.state.slice117;
        this.state.slice118 = this.state.slice117 ^ this.state.slice118;
        this.state.slice117 = this.state.slice59 & this.state.slice118;
        this.state.slice117 = this.state.slice75 ^ this.state.slice117;
        this.state.slice62 = this.state.slice117 ^ this.state.slice62;
        // With slice62 updated, many of the following steps choose between prepared terms by
        // slice62 and then gate the result with slice38. Here slice117 is (slice163 AND NOT
        // slice62) XOR slice66, so where slice62 is 1 it is slice66 alone, and slice38 then
        // survives only where slice117 is 0.
        this.state.slice117 = this.state.slice163 & ~this.state.slice62;
        this.state.slice117 = this.state.slice66 ^ this.state.slice117;
        this.state.slice117 = this.state.slice38 & ~this.state.slice117;
        this.state.slice66 = this.state.slice120 & ~this.state.slice62;
        this.state.slice66 = this.state.slice136 ^ this.state.slice66;
        this.state.slice97 = this.state.slice97 & ~this.state.slice62;
        this.state.slice97 = this.state.slice91 ^ this.state.slice97;
        this.state.slice97 = this.state.slice38 & ~this.state.slice97;
        this.state.slice87 = this.state.slice87 & ~this.state.slice62;
        this.state.slice87 = this.state.slice120 ^ this.state.slice87;
        this.state.slice91 = this.state.slice62 & ~this.state.slice119;
        this.state.slice91 = this.state.slice121 ^ this.state.slice91;
        this.state.slice151 = this.state.slice151 & ~this.state.slice62;
        this.state.slice151 = this.state.slice30 ^ this.state.slice151;
        this.state.slice97 = this.state.slice151 ^ this.state.slice97;
        // slice97 and, further on, slice135, slice79 and slice121 are widened or cleared by
        // slice46 while it still holds its entry value; slice46 is updated only near the end.
        this.state.slice97 = this.state.slice46 | this.state.slice97;
        this.state.slice151 = this.state.slice120 & ~this.state.slice62;
        this.state.slice151 = this.state.slice163 ^ this.state.slice151;
        this.state.slice151 = this.state.slice38 & this.state.slice151;
        this.state.slice141 = this.state.slice62 | this.state.slice141;
        this.state.slice141 = this.state.slice77 ^ this.state.slice141;
        this.state.slice151 = this.state.slice141 ^ this.state.slice151;
        this.state.slice97 = this.state.slice151 ^ this.state.slice97;
        this.state.slice11 = this.state.slice97 ^ this.state.slice11;
        this.state.slice65 = this.state.slice65 & ~this.state.slice62;
        this.state.slice65 = this.state.slice154 ^ this.state.slice65;
        // slice31 changes only here. Every earlier read of slice31 saw its entry value and every
        // read from here on sees the new one, so moving this step would change results on both
        // sides of it.
        this.state.slice31 = this.state.slice65 ^ this.state.slice31;
        // The combinations of the new slice31 with slice55 for slice31 = 1100 and slice55 = 1010:
        // slice65 = 1110 (OR), slice97 = 0100 (OR AND NOT slice55), slice151 = 1000 (AND),
        // slice141 = 0010 (slice55 AND NOT the AND), slice77 = 0100, slice136 = 0110 (XOR) and
        // slice142 = 0010. So slice97 and slice77, and slice141 and slice142, hold equal values.
        this.state.slice65 = this.state.slice31 | this.state.slice55;
        this.state.slice97 = this.state.slice65 & ~this.state.slice55;
        this.state.slice151 = this.state.slice55 & this.state.slice31;
        this.state.slice141 = this.state.slice55 & ~this.state.slice151;
        this.state.slice77 = this.state.slice31 & ~this.state.slice55;
        this.state.slice136 = this.state.slice31 ^ this.state.slice55;
        this.state.slice142 = this.state.slice55 & ~this.state.slice31;
        this.state.slice96 = this.state.slice96 & ~this.state.slice62;
        this.state.slice96 = this.state.slice108 ^ this.state.slice96;
        this.state.slice108 = this.state.slice62 | this.state.slice164;
        this.state.slice108 = this.state.slice126 ^ this.state.slice108;
        this.state.slice108 = this.state.slice38 & ~this.state.slice108;
        this.state.slice108 = this.state.slice87 ^ this.state.slice108;
        this.state.slice84 = this.state.slice62 | this.state.slice84;
        this.state.slice84 = this.state.slice135 ^ this.state.slice84;
        this.state.slice84 = this.state.slice84 ^ this.state.slice130;
        // slice135 is chained from slice62, slice163, slice38, slice91, slice46 and slice108 into
        // slice9. slice9 was read only once before, when slice109 was built, so that read saw its
        // entry value.
        this.state.slice135 = this.state.slice62 & ~this.state.slice0;
        this.state.slice135 = this.state.slice163 ^ this.state.slice135;
        this.state.slice135 = this.state.slice38 & this.state.slice135;
        this.state.slice135 = this.state.slice91 ^ this.state.slice135;
        this.state.slice135 = this.state.slice46 | this.state.slice135;
        this.state.slice135 = this.state.slice108 ^ this.state.slice135;
        this.state.slice9 = this.state.slice135 ^ this.state.slice9;
        this.state.slice159 = this.state.slice159 & ~this.state.slice62;
        this.state.slice159 = this.state.slice81 ^ this.state.slice159;
        this.state.slice159 = this.state.slice38 & ~this.state.slice159;
        this.state.slice159 = this.state.slice66 ^ this.state.slice159;
        this.state.slice106 = this.state.slice62 | this.state.slice106;
        this.state.slice106 = this.state.slice119 ^ this.state.slice106;
        this.state.slice117 = this.state.slice106 ^ this.state.slice117;
        // slice79 takes slice154 where its own bits are 0 and slice62 is 1, and is folded into
        // slice27; it is then reused as (slice0 AND NOT slice62) XOR slice143, which keeps slice38
        // only where that value is 0.
        this.state.slice79 = this.state.slice62 & ~this.state.slice79;
        this.state.slice79 = this.state.slice154 ^ this.state.slice79;
        this.state.slice27 = this.state.slice79 ^ this.state.slice27;
        this.state.slice79 = this.state.slice0 & ~this.state.slice62;
        this.state.slice79 = this.state.slice143 ^ this.state.slice79;
        this.state.slice79 = this.state.slice38 & ~this.state.slice79;
        this.state.slice144 = this.state.slice144 & ~this.state.slice62;
        this.state.slice144 = this.state.slice147 ^ this.state.slice144;
        this.state.slice41 = this.state.slice144 ^ this.state.slice41;
        // After slice41 is updated, slice144, slice147, slice154, slice119 and slice66 all receive
        // slice33 AND slice41, and slice143 receives slice33 AND NOT slice41. slice106 gets
        // (slice33 AND NOT slice41) XOR slice41, which is slice33 OR slice41, and is later cleared
        // where the new slice3 is 1.
        this.state.slice144 = this.state.slice33 & this.state.slice41;
        this.state.slice147 = this.state.slice33 & this.state.slice41;
        this.state.slice143 = this.state.slice33 & ~this.state.slice41;
        this.state.slice154 = this.state.slice33 & this.state.slice41;
        this.state.slice106 = this.state.slice33 & ~this.state.slice41;
        this.state.slice106 = this.state.slice41 ^ this.state.slice106;
        this.state.slice119 = this.state.slice33 & this.state.slice41;
        this.state.slice66 = this.state.slice33 & this.state.slice41;
        this.state.slice120 = this.state.slice62 | this.state.slice120;
        this.state.slice120 = this.state.slice92 ^ this.state.slice120;
        this.state.slice79 = this.state.slice120 ^ this.state.slice79;
        this.state.slice79 = this.state.slice79 & ~this.state.slice46;
        this.state.slice79 = this.state.slice159 ^ this.state.slice79;
        this.state.slice61 = this.state.slice79 ^ this.state.slice61;
        // slice79 = slice61 XOR slice31 reads both words after their updates in this method; it is
        // later cleared where the updated slice23 is 1.
        this.state.slice79 = this.state.slice61 ^ this.state.slice31;
        // slice121 ends as an XOR with slice59 and from then on is used mainly as an AND mask in
        // the block driven by slice43.
        this.state.slice121 = this.state.slice62 | this.state.slice121;
        this.state.slice121 = this.state.slice164 ^ this.state.slice121;
        this.state.slice121 = this.state.slice38 & ~this.state.slice121;
        this.state.slice121 = this.state.slice96 ^ this.state.slice121;
        this.state.slice121 = this.state.slice46 | this.state.slice121;
        this.state.slice121 = this.state.slice117 ^ this.state.slice121;
        this.state.slice121 = this.state.slice121 ^ this.state.slice59;
        this.state.slice118 = this.state.slice118 | this.state.slice59;
        this.state.slice118 = this.state.slice75 ^ this.state.slice118;
        this.state.slice52 = this.state.slice118 ^ this.state.slice52;
        // slice118 = (slice36 AND NOT (slice28 OR slice52)) XOR slice52. slice75 = slice52 AND NOT
        // slice28, and slice117 = slice52 AND NOT slice75, which reduces to slice52 AND slice28:
        // with slice52 = 1100 and slice28 = 1010, slice75 = 0100 and slice117 = 1000.
        this.state.slice118 = this.state.slice28 | this.state.slice52;
        this.state.slice118 = this.state.slice36 & ~this.state.slice118;
        this.state.slice118 = this.state.slice52 ^ this.state.slice118;
        this.state.slice75 = this.state.slice52 & ~this.state.slice28;
        this.state.slice117 = this.state.slice52 & ~this.state.slice75;
        this.state.slice96 = this.state.slice44 | this.state.slice117;
        this.state.slice164 = this.state.slice36 & this.state.slice75;
        this.state.slice164 = this.state.slice75 ^ this.state.slice164;
        // slice123 is read here and once more with its entry value; it is reassigned as slice28
        // XOR slice52 only after those reads. Terms of this block are gated by slice6 and then
        // masked or widened by slice60.
        this.state.slice152 = this.state.slice75 ^ this.state.slice152;
        this.state.slice152 = this.state.slice152 & ~this.state.slice44;
        this.state.slice152 = this.state.slice123 ^ this.state.slice152;
        this.state.slice152 = this.state.slice6 & this.state.slice152;
        this.state.slice159 = this.state.slice36 & this.state.slice75;
        this.state.slice129 = this.state.slice75 ^ this.state.slice129;
        this.state.slice152 = this.state.slice129 ^ this.state.slice152;
        this.state.slice152 = this.state.slice152 & ~this.state.slice60;
        this.state.slice129 = this.state.slice36 & ~this.state.slice52;
        this.state.slice102 = this.state.slice52 ^ this.state.slice102;
        this.state.slice102 = this.state.slice102 & ~this.state.slice44;
        this.state.slice102 = this.state.slice52 ^ this.state.slice102;
        this.state.slice102 = this.state.slice6 & this.state.slice102;
        this.state.slice102 = this.state.slice118 ^ this.state.slice102;
        this.state.slice102 = this.state.slice60 | this.state.slice102;
        this.state.slice118 = this.state.slice52 & ~this.state.slice44;
        this.state.slice118 = this.state.slice164 ^ this.state.slice118;
        this.state.slice118 = this.state.slice6 & this.state.slice118;
        this.state.slice118 = this.state.slice112 ^ this.state.slice118;
        this.state.slice118 = this.state.slice60 | this.state.slice118;
        this.state.slice112 = this.state.slice28 & ~this.state.slice52;
        this.state.slice120 = this.state.slice36 & ~this.state.slice112;
        this.state.slice120 = this.state.slice52 ^ this.state.slice120;
        this.state.slice120 = this.state.slice44 | this.state.slice120;
        this.state.slice120 = this.state.slice159 ^ this.state.slice120;
        this.state.slice120 = this.state.slice6 & this.state.slice120;
        this.state.slice159 = this.state.slice36 & ~this.state.slice112;
        this.state.slice159 = this.state.slice159 & ~this.state.slice44;
        this.state.slice92 = this.state.slice112 & ~this.state.slice44;
        this.state.slice112 = this.state.slice36 & this.state.slice112;
        this.state.slice112 = this.state.slice28 ^ this.state.slice112;
        this.state.slice112 = this.state.slice112 & this.state.slice44;
        this.state.slice112 = this.state.slice6 & ~this.state.slice112;
        this.state.slice81 = this.state.slice28 & this.state.slice52;
        this.state.slice135 = this.state.slice36 & this.state.slice81;
        this.state.slice135 = this.state.slice52 ^ this.state.slice135;
        this.state.slice135 = this.state.slice135 & ~this.state.slice44;
        this.state.slice135 = this.state.slice164 ^ this.state.slice135;
        this.state.slice135 = this.state.slice6 & ~this.state.slice135;
        this.state.slice81 = this.state.slice81 ^ this.state.slice36;
        this.state.slice81 = this.state.slice81 & this.state.slice44;
        this.state.slice81 = this.state.slice123 ^ this.state.slice81;
        this.state.slice81 = this.state.slice6 & this.state.slice81;
        // With slice123 = slice28 XOR slice52, slice96 = slice123 XOR slice36 and slice164 =
        // slice96 XOR slice44, so slice164 is the XOR of slice28, slice52, slice36 and slice44. It
        // is XORed into slice112, that into slice102, and that into slice3.
        this.state.slice123 = this.state.slice28 ^ this.state.slice52;
        this.state.slice164 = this.state.slice36 & ~this.state.slice123;
        this.state.slice164 = this.state.slice117 ^ this.state.slice164;
        this.state.slice96 = this.state.slice164 ^ this.state.slice96;
        this.state.slice81 = this.state.slice96 ^ this.state.slice81;
        this.state.slice96 = this.state.slice123 ^ this.state.slice36;
        this.state.slice164 = this.state.slice96 ^ this.state.slice44;
        this.state.slice112 = this.state.slice164 ^ this.state.slice112;
        this.state.slice102 = this.state.slice112 ^ this.state.slice102;
        this.state.slice3 = this.state.slice102 ^ this.state.slice3;
        this.state.slice106 = this.state.slice106 & ~this.state.slice3;
        this.state.slice102 = this.state.slice3 & this.state.slice33;
        this.state.slice129 = this.state.slice123 ^ this.state.slice129;
        this.state.slice159 = this.state.slice129 ^ this.state.slice159;
        this.state.slice135 = this.state.slice159 ^ this.state.slice135;
        this.state.slice118 = this.state.slice135 ^ this.state.slice118;
        this.state.slice5 = this.state.slice118 ^ this.state.slice5;
        // Combinations of the new slice5 with slice51: slice118 = XOR, slice135 = OR, slice159 and
        // slice129 = slice5 AND NOT slice51, slice112 = AND, and slice164 = slice51 AND NOT
        // slice112, which is slice51 AND NOT slice5. For slice5 = 1100 and slice51 = 1010 these
        // are 0110, 1110, 0100, 1000 and 0010.
        this.state.slice118 = this.state.slice5 ^ this.state.slice51;
        this.state.slice135 = this.state.slice5 | this.state.slice51;
        this.state.slice159 = this.state.slice135 & ~this.state.slice51;
        this.state.slice129 = this.state.slice5 & ~this.state.slice51;
        this.state.slice112 = this.state.slice51 & this.state.slice5;
        this.state.slice164 = this.state.slice51 & ~this.state.slice112;
        this.state.slice117 = this.state.slice36 & this.state.slice123;
        this.state.slice117 = this.state.slice75 ^ this.state.slice117;
        this.state.slice92 = this.state.slice117 ^ this.state.slice92;
        // (slice6 AND slice92) XOR slice92 is slice92 AND NOT slice6. It is ORed with slice60,
        // XORed with slice81 and folded into slice23, which then clears slice79 wherever it is 1.
        this.state.slice117 = this.state.slice6 & this.state.slice92;
        this.state.slice117 = this.state.slice92 ^ this.state.slice117;
        this.state.slice117 = this.state.slice60 | this.state.slice117;
        this.state.slice117 = this.state.slice81 ^ this.state.slice117;
        this.state.slice23 = this.state.slice117 ^ this.state.slice23;
        this.state.slice79 = this.state.slice79 & ~this.state.slice23;
        // (slice36 AND NOT slice123) XOR slice123 is slice36 OR slice123. After an OR with slice44
        // and an XOR with slice96 it is added into slice120, then slice152, then slice17; slice17
        // was read twice near the start with its entry value.
        this.state.slice117 = this.state.slice36 & ~this.state.slice123;
        this.state.slice117 = this.state.slice123 ^ this.state.slice117;
        this.state.slice117 = this.state.slice44 | this.state.slice117;
        this.state.slice117 = this.state.slice96 ^ this.state.slice117;
        this.state.slice120 = this.state.slice117 ^ this.state.slice120;
        this.state.slice152 = this.state.slice120 ^ this.state.slice152;
        this.state.slice17 = this.state.slice152 ^ this.state.slice17;
        this.state.slice127 = this.state.slice37 & ~this.state.slice127;
        this.state.slice127 = this.state.slice82 ^ this.state.slice127;
        this.state.slice125 = this.state.slice127 ^ this.state.slice125;
        this.state.slice4 = this.state.slice125 ^ this.state.slice4;
        // slice149 reads slice153 with its entry value before slice153 is reassigned as slice26
        // AND slice4. slice125 = slice4 AND NOT slice153 then reduces to slice4 AND NOT slice26.
        this.state.slice149 = this.state.slice4 | this.state.slice149;
        this.state.slice149 = this.state.slice153 ^ this.state.slice149;
        this.state.slice149 = this.state.slice12 & ~this.state.slice149;
        this.state.slice153 = this.state.slice26 & this.state.slice4;
        this.state.slice125 = this.state.slice4 & ~this.state.slice153;
        this.state.slice127 = this.state.slice42 | this.state.slice125;
        this.state.slice127 = this.state.slice153 ^ this.state.slice127;
        this.state.slice82 = this.state.slice58 | this.state.slice127;
        this.state.slice152 = this.state.slice58 | this.state.slice125;
        this.state.slice73 = this.state.slice125 ^ this.state.slice73;
        this.state.slice125 = this.state.slice125 ^ this.state.slice42;
        // slice42 OR slice153 is formed three times because each copy is used differently: XORed
        // with slice4 for slice99, XORed with slice153 (giving slice42 AND NOT slice153) and then
        // ORed with slice58, and kept bare in slice117.
        this.state.slice120 = this.state.slice42 | this.state.slice153;
        this.state.slice120 = this.state.slice4 ^ this.state.slice120;
        this.state.slice99 = this.state.slice153 ^ this.state.slice99;
        this.state.slice99 = this.state.slice58 | this.state.slice99;
        this.state.slice99 = this.state.slice120 ^ this.state.slice99;
        this.state.slice120 = this.state.slice42 | this.state.slice153;
        this.state.slice120 = this.state.slice153 ^ this.state.slice120;
        this.state.slice120 = this.state.slice58 | this.state.slice120;
        this.state.slice117 = this.state.slice42 | this.state.slice153;
        // slice101 is split by slice4: its bits where slice4 is 1 go with slice158 into slice96,
        // and its bits where slice4 is 0 go with slice137 into slice149. The two parts never share
        // a set bit. slice158, slice103, slice134 and slice98 are treated the same way.
        this.state.slice96 = this.state.slice101 & this.state.slice4;
        this.state.slice96 = this.state.slice158 ^ this.state.slice96;
        this.state.slice96 = this.state.slice12 & ~this.state.slice96;
        this.state.slice123 = this.state.slice4 & ~this.state.slice42;
        this.state.slice81 = this.state.slice58 | this.state.slice123;
        this.state.slice81 = this.state.slice125 ^ this.state.slice81;
        this.state.slice101 = this.state.slice101 & ~this.state.slice4;
        this.state.slice101 = this.state.slice137 ^ this.state.slice101;
        this.state.slice149 = this.state.slice101 ^ this.state.slice149;
        this.state.slice158 = this.state.slice4 | this.state.slice158;
        this.state.slice158 = this.state.slice116 ^ this.state.slice158;
        this.state.slice116 = this.state.slice26 & ~this.state.slice4;
        this.state.slice103 = this.state.slice4 | this.state.slice103;
        this.state.slice103 = this.state.slice146 ^ this.state.slice103;
        this.state.slice96 = this.state.slice103 ^ this.state.slice96;
        this.state.slice134 = this.state.slice134 & this.state.slice4;
        this.state.slice134 = this.state.slice137 ^ this.state.slice134;
        // slice137 is read with its entry value just above and only then reassigned as slice26 XOR
        // slice4.
        this.state.slice137 = this.state.slice26 ^ this.state.slice4;
        this.state.slice117 = this.state.slice137 ^ this.state.slice117;
        this.state.slice117 = this.state.slice117 & ~this.state.slice58;
        this.state.slice103 = this.state.slice137 & ~this.state.slice42;
        this.state.slice101 = this.state.slice42 | this.state.slice137;
        this.state.slice101 = this.state.slice116 ^ this.state.slice101;
        this.state.slice72 = this.state.slice101 ^ this.state.slice72;
        this.state.slice101 = this.state.slice137 & ~this.state.slice42;
        this.state.slice101 = this.state.slice26 ^ this.state.slice101;
        this.state.slice98 = this.state.slice98 & ~this.state.slice4;
        this.state.slice98 = this.state.slice146 ^ this.state.slice98;
        this.state.slice98 = this.state.slice12 & this.state.slice98;
        this.state.slice98 = this.state.slice158 ^ this.state.slice98;
        // slice98 feeds two outputs split by slice58: slice58 AND NOT slice98 for slice63 and
        // slice98 AND NOT slice58 for slice53, each XORed with slice149. slice63 was read with its
        // entry value by many earlier steps and changes only here.
        this.state.slice158 = this.state.slice58 & ~this.state.slice98;
        this.state.slice158 = this.state.slice149 ^ this.state.slice158;
        this.state.slice63 = this.state.slice158 ^ this.state.slice63;
        this.state.slice98 = this.state.slice98 & ~this.state.slice58;
        this.state.slice98 = this.state.slice149 ^ this.state.slice98;
        this.state.slice53 = this.state.slice98 ^ this.state.slice53;
        // slice98, slice149 and slice158 each start as slice53 OR slice29; slice158 then XORs
        // slice29 back out, leaving slice53 AND NOT slice29, and slice146 gets slice29 XOR
        // slice53.
        this.state.slice98 = this.state.slice53 | this.state.slice29;
        this.state.slice149 = this.state.slice53 | this.state.slice29;
        this.state.slice158 = this.state.slice53 | this.state.slice29;
        this.state.slice158 = this.state.slice29 ^ this.state.slice158;
        this.state.slice146 = this.state.slice29 ^ this.state.slice53;
        this.state.slice100 = this.state.slice100 & ~this.state.slice4;
        this.state.slice100 = this.state.slice162 ^ this.state.slice100;
        this.state.slice100 = this.state.slice12 & this.state.slice100;
        this.state.slice100 = this.state.slice134 ^ this.state.slice100;
        this.state.slice134 = this.state.slice58 | this.state.slice100;
        this.state.slice134 = this.state.slice96 ^ this.state.slice134;
        this.state.slice35 = this.state.slice134 ^ this.state.slice35;
        // Combinations of the new slice35 with slice3 for slice3 = 1100 and slice35 = 1010:
        // slice134 = 0100, slice162 = slice3 AND NOT slice134 = 1000 (equal to slice116 = AND),
        // slice125 = 0010, slice92 = 1110, slice91 = 0110 and slice163 = 1110. slice75, slice108,
        // slice87, slice126 and slice161 then gate these with slice11.
        this.state.slice134 = this.state.slice3 & ~this.state.slice35;
        this.state.slice162 = this.state.slice3 & ~this.state.slice134;
        this.state.slice116 = this.state.slice35 & this.state.slice3;
        this.state.slice125 = this.state.slice35 & ~this.state.slice3;
        this.state.slice92 = this.state.slice3 | this.state.slice125;
        this.state.slice75 = this.state.slice125 & this.state.slice11;
        this.state.slice108 = this.state.slice125 & this.state.slice11;
        this.state.slice91 = this.state.slice35 ^ this.state.slice3;
        this.state.slice163 = this.state.slice35 | this.state.slice3;
        this.state.slice87 = this.state.slice11 & ~this.state.slice163;
        this.state.slice126 = this.state.slice11 & ~this.state.slice163;
        this.state.slice161 = this.state.slice163 & this.state.slice11;
        this.state.slice100 = this.state.slice100 & this.state.slice58;
        this.state.slice100 = this.state.slice96 ^ this.state.slice100;
        this.state.slice49 = this.state.slice100 ^ this.state.slice49;
        this.state.slice100 = this.state.slice4 & ~this.state.slice42;
        this.state.slice100 = this.state.slice137 ^ this.state.slice100;
        this.state.slice120 = this.state.slice100 ^ this.state.slice120;
        this.state.slice100 = this.state.slice4 & ~this.state.slice26;
        this.state.slice96 = this.state.slice100 & ~this.state.slice42;
        this.state.slice96 = this.state.slice153 ^ this.state.slice96;
        // (slice100 AND NOT slice42) XOR slice100 equals slice100 AND slice42, so with slice100 =
        // slice4 AND NOT slice26, slice155 holds the bits where slice4 and slice42 are 1 and
        // slice26 is 0.
        this.state.slice155 = this.state.slice100 & ~this.state.slice42;
        this.state.slice155 = this.state.slice100 ^ this.state.slice155;
        this.state.slice117 = this.state.slice155 ^ this.state.slice117;
        this.state.slice100 = this.state.slice100 & ~this.state.slice42;
        this.state.slice100 = this.state.slice137 ^ this.state.slice100;
        this.state.slice82 = this.state.slice100 ^ this.state.slice82;
        this.state.slice100 = this.state.slice4 & ~this.state.slice42;
        this.state.slice100 = this.state.slice153 ^ this.state.slice100;
        this.state.slice100 = this.state.slice100 & ~this.state.slice58;
        // slice153 is reused as slice4 OR slice26. (slice153 AND NOT slice42) XOR slice153 gives
        // slice153 AND slice42, and (slice42 OR slice153) XOR slice153 gives slice42 AND NOT
        // slice153; with slice153 = 1100 and slice42 = 1010 these are 1000 and 0010.
        this.state.slice153 = this.state.slice4 | this.state.slice26;
        this.state.slice100 = this.state.slice153 ^ this.state.slice100;
        this.state.slice137 = this.state.slice153 & ~this.state.slice42;
        this.state.slice137 = this.state.slice153 ^ this.state.slice137;
        this.state.slice137 = this.state.slice58 & this.state.slice137;
        this.state.slice137 = this.state.slice123 ^ this.state.slice137;
        this.state.slice123 = this.state.slice42 | this.state.slice153;
        this.state.slice123 = this.state.slice153 ^ this.state.slice123;
        this.state.slice155 = this.state.slice58 | this.state.slice123;
        this.state.slice155 = this.state.slice127 ^ this.state.slice155;
        this.state.slice152 = this.state.slice123 ^ this.state.slice152;
        this.state.slice127 = this.state.slice123 & this.state.slice58;
        // (slice4 OR slice26) AND NOT slice4 is slice26 AND NOT slice4. It is XORed into slice85
        // and slice127, then ORed with slice58 and XORed with slice123.
        this.state.slice132 = this.state.slice153 & ~this.state.slice4;
        this.state.slice85 = this.state.slice132 ^ this.state.slice85;
        this.state.slice127 = this.state.slice132 ^ this.state.slice127;
        this.state.slice132 = this.state.slice58 | this.state.slice132;
        this.state.slice132 = this.state.slice123 ^ this.state.slice132;
        this.state.slice103 = this.state.slice153 ^ this.state.slice103;
        this.state.slice103 = this.state.slice58 | this.state.slice103;
        this.state.slice103 = this.state.slice73 ^ this.state.slice103;
        // slice2 changes only here; the one earlier read, which cleared slice104, saw its entry
        // value. (slice26 AND NOT slice2) XOR slice2 then equals slice2 OR slice26: for slice2 =
        // 1100 and slice26 = 1010 it is 0010 XOR 1100 = 1110.
        this.state.slice93 = this.state.slice37 & ~this.state.slice93;
        this.state.slice93 = this.state.slice88 ^ this.state.slice93;
        this.state.slice74 = this.state.slice93 ^ this.state.slice74;
        this.state.slice2 = this.state.slice74 ^ this.state.slice2;
        this.state.slice74 = this.state.slice26 & ~this.state.slice2;
        this.state.slice74 = this.state.slice2 ^ this.state.slice74;
        this.state.slice93 = this.state.slice2 & ~this.state.slice40;
        this.state.slice88 = this.state.slice2 ^ this.state.slice40;
        this.state.slice73 = this.state.slice2 & ~this.state.slice24;
        this.state.slice153 = this.state.slice73 & ~this.state.slice40;
        this.state.slice122 = this.state.slice73 ^ this.state.slice122;
        this.state.slice122 = this.state.slice32 & ~this.state.slice122;
        this.state.slice73 = this.state.slice2 & ~this.state.slice10;
        this.state.slice123 = this.state.slice40 | this.state.slice2;
        this.state.slice138 = this.state.slice24 & this.state.slice2;
        this.state.slice89 = this.state.slice138 & ~this.state.slice40;
        this.state.slice153 = this.state.slice138 ^ this.state.slice153;
        this.state.slice153 = this.state.slice32 | this.state.slice153;
        this.state.slice123 = this.state.slice138 ^ this.state.slice123;
        this.state.slice123 = this.state.slice123 ^ this.state.slice32;
        // slice150 = slice2 AND NOT slice138 is slice2 AND NOT slice24. slice110 must take
        // slice111 AND NOT slice32 before slice111 is widened by OR with slice32.
        this.state.slice150 = this.state.slice2 & ~this.state.slice138;
        this.state.slice111 = this.state.slice40 | this.state.slice150;
        this.state.slice110 = this.state.slice111 & ~this.state.slice32;
        this.state.slice111 = this.state.slice111 | this.state.slice32;
        this.state.slice93 = this.state.slice150 ^ this.state.slice93;
        this.state.slice107 = this.state.slice138 & ~this.state.slice32;
        this.state.slice78 = this.state.slice2 & ~this.state.slice32;
        // slice115 and slice131 both start as slice24 AND NOT slice2 AND NOT slice40, and slice95
        // takes the unmasked slice114. All three reads come before slice114 is reassigned as
        // slice24 OR slice2.
        this.state.slice114 = this.state.slice24 & ~this.state.slice2;
        this.state.slice115 = this.state.slice114 & ~this.state.slice40;
        this.state.slice131 = this.state.slice114 & ~this.state.slice40;
        this.state.slice131 = this.state.slice2 ^ this.state.slice131;
        this.state.slice131 = this.state.slice32 & this.state.slice131;
        this.state.slice131 = this.state.slice150 ^ this.state.slice131;
        this.state.slice95 = this.state.slice114 ^ this.state.slice95;
        this.state.slice95 = this.state.slice95 & ~this.state.slice32;
        this.state.slice114 = this.state.slice24 | this.state.slice2;
        this.state.slice115 = this.state.slice114 ^ this.state.slice115;
        this.state.slice78 = this.state.slice115 ^ this.state.slice78;
        this.state.slice115 = this.state.slice40 | this.state.slice114;
        this.state.slice115 = this.state.slice138 ^ this.state.slice115;
        this.state.slice115 = this.state.slice115 | this.state.slice32;
        this.state.slice115 = this.state.slice114 ^ this.state.slice115;
        this.state.slice114 = this.state.slice40 | this.state.slice114;
        this.state.slice122 = this.state.slice114 ^ this.state.slice122;
        this.state.slice107 = this.state.slice114 ^ this.state.slice107;
        this.state.slice114 = this.state.slice114 | this.state.slice32;
        this.state.slice138 = this.state.slice2 & ~this.state.slice40;
        this.state.slice69 = this.state.slice138 & ~this.state.slice32;
        this.state.slice69 = this.state.slice88 ^ this.state.slice69;
        // slice88 first held slice2 XOR slice40 for slice69 and is now slice24 XOR slice2. It is
        // XORed into slice13, slice67 and slice89, each already carrying a slice24 or slice40
        // term, and only after those reads is slice40 XORed into slice88 itself for slice110.
        this.state.slice88 = this.state.slice24 ^ this.state.slice2;
        this.state.slice70 = this.state.slice40 | this.state.slice88;
        this.state.slice70 = this.state.slice70 | this.state.slice32;
        this.state.slice145 = this.state.slice40 | this.state.slice88;
        this.state.slice145 = this.state.slice2 ^ this.state.slice145;
        this.state.slice70 = this.state.slice145 ^ this.state.slice70;
        this.state.slice13 = this.state.slice88 ^ this.state.slice13;
        this.state.slice114 = this.state.slice13 ^ this.state.slice114;
        this.state.slice13 = this.state.slice88 & ~this.state.slice40;
        this.state.slice13 = this.state.slice32 & this.state.slice13;
        this.state.slice13 = this.state.slice138 ^ this.state.slice13;
        this.state.slice67 = this.state.slice88 ^ this.state.slice67;
        this.state.slice95 = this.state.slice67 ^ this.state.slice95;
        this.state.slice89 = this.state.slice88 ^ this.state.slice89;
        this.state.slice153 = this.state.slice89 ^ this.state.slice153;
        this.state.slice88 = this.state.slice88 ^ this.state.slice40;
        this.state.slice110 = this.state.slice88 ^ this.state.slice110;
        // Unlike the earlier slice37 selections, which AND slice37 with a term, this one keeps
        // slice113's entry bits only where slice37 is 0. The chain continues through slice130 and
        // slice140 and is folded into slice34.
        this.state.slice113 = this.state.slice113 & ~this.state.slice37;
        this.state.slice113 = this.state.slice133 ^ this.state.slice113;
        this.state.slice130 = this.state.slice113 & ~this.state.slice130;
        this.state.slice130 = this.state.slice140 ^ this.state.slice130;
        this.state.slice140 = this.state.slice59 & this.state.slice130;
        this.state.slice140 = this.state.slice18 ^ this.state.slice140;
        this.state.slice34 = this.state.slice140 ^ this.state.slice34;
        this.state.slice103 = this.state.slice34 | this.state.slice103;
        this.state.slice103 = this.state.slice85 ^ this.state.slice103;
        this.state.slice132 = this.state.slice132 & ~this.state.slice34;
        this.state.slice132 = this.state.slice127 ^ this.state.slice132;
        this.state.slice132 = this.state.slice50 & ~this.state.slice132;
        this.state.slice127 = this.state.slice26 & this.state.slice34;
        this.state.slice85 = this.state.slice127 & ~this.state.slice10;
        this.state.slice140 = this.state.slice34 | this.state.slice2;
        this.state.slice113 = this.state.slice140 | this.state.slice10;
        // (slice34 OR slice2) AND NOT slice2 is slice34 AND NOT slice2. slice88, slice89 and
        // slice133 all take slice26 AND NOT that value, and slice133 overwrites its own operand,
        // so it has to come last of the three.
        this.state.slice133 = this.state.slice140 & ~this.state.slice2;
        this.state.slice88 = this.state.slice26 & ~this.state.slice133;
        this.state.slice89 = this.state.slice26 & ~this.state.slice133;
        this.state.slice133 = this.state.slice26 & ~this.state.slice133;
        this.state.slice133 = this.state.slice2 ^ this.state.slice133;
        this.state.slice133 = this.state.slice133 & ~this.state.slice10;
        this.state.slice67 = this.state.slice26 & ~this.state.slice140;
        this.state.slice67 = this.state.slice10 | this.state.slice67;
        // slice138 = slice2 AND slice34. slice157 = slice2 AND NOT slice138 reduces to slice2 AND
        // NOT slice34, and (slice26 AND slice138) XOR slice138 reduces to slice138 AND NOT slice26
        // for slice71.
        this.state.slice138 = this.state.slice2 & this.state.slice34;
        this.state.slice89 = this.state.slice138 ^ this.state.slice89;
        this.state.slice145 = this.state.slice89 & ~this.state.slice10;
        this.state.slice157 = this.state.slice2 & ~this.state.slice138;
        this.state.slice71 = this.state.slice26 & this.state.slice138;
        this.state.slice71 = this.state.slice138 ^ this.state.slice71;
        this.state.slice113 = this.state.slice71 ^ this.state.slice113;
        this.state.slice152 = this.state.slice152 & ~this.state.slice34;
        this.state.slice152 = this.state.slice81 ^ this.state.slice152;
        this.state.slice152 = this.state.slice50 & ~this.state.slice152;
        this.state.slice152 = this.state.slice103 ^ this.state.slice152;
        this.state.slice47 = this.state.slice152 ^ this.state.slice47;
        this.state.slice152 = this.state.slice47 & this.state.slice65;
        this.state.slice101 = this.state.slice101 & ~this.state.slice34;
        this.state.slice101 = this.state.slice137 ^ this.state.slice101;
        this.state.slice101 = this.state.slice50 & ~this.state.slice101;
        this.state.slice137 = this.state.slice34 & ~this.state.slice2;
        this.state.slice103 = this.state.slice26 & this.state.slice137;
        this.state.slice103 = this.state.slice138 ^ this.state.slice103;
        this.state.slice85 = this.state.slice103 ^ this.state.slice85;
        // slice86 gates the slice34 terms before they are combined, and slice105 then clears or
        // widens the sums: slice85 and slice74 are cleared where slice105 is 1, while slice81 and,
        // near the end, slice103 are ORed with it.
        this.state.slice85 = this.state.slice86 & this.state.slice85;
        this.state.slice85 = this.state.slice113 ^ this.state.slice85;
        this.state.slice85 = this.state.slice85 & ~this.state.slice105;
        this.state.slice103 = this.state.slice86 & this.state.slice103;
        this.state.slice113 = this.state.slice26 & this.state.slice137;
        this.state.slice113 = this.state.slice140 ^ this.state.slice113;
        this.state.slice113 = this.state.slice113 | this.state.slice10;
        this.state.slice113 = this.state.slice74 ^ this.state.slice113;
        this.state.slice113 = this.state.slice86 & ~this.state.slice113;
        this.state.slice96 = this.state.slice34 | this.state.slice96;
        this.state.slice96 = this.state.slice120 ^ this.state.slice96;
        this.state.slice101 = this.state.slice96 ^ this.state.slice101;
        this.state.slice21 = this.state.slice101 ^ this.state.slice21;
        // After slice21 is updated, slice96 and slice101 both become slice29 AND NOT (slice5 XOR
        // slice21). (slice21 AND NOT slice5) XOR slice5 equals slice21 OR slice5.
        this.state.slice101 = this.state.slice5 ^ this.state.slice21;
        this.state.slice96 = this.state.slice29 & ~this.state.slice101;
        this.state.slice101 = this.state.slice29 & ~this.state.slice101;
        this.state.slice120 = this.state.slice21 & ~this.state.slice5;
        this.state.slice120 = this.state.slice5 ^ this.state.slice120;
        this.state.slice74 = this.state.slice26 & ~this.state.slice34;
        this.state.slice74 = this.state.slice138 ^ this.state.slice74;
        this.state.slice145 = this.state.slice74 ^ this.state.slice145;
        this.state.slice145 = this.state.slice86 & ~this.state.slice145;
        this.state.slice74 = this.state.slice26 & ~this.state.slice34;
        this.state.slice74 = this.state.slice2 ^ this.state.slice74;
        this.state.slice74 = this.state.slice74 & ~this.state.slice10;
        this.state.slice74 = this.state.slice89 ^ this.state.slice74;
        this.state.slice74 = this.state.slice86 & this.state.slice74;
        this.state.slice89 = this.state.slice2 & ~this.state.slice34;
        this.state.slice138 = this.state.slice26 & this.state.slice89;
        this.state.slice138 = this.state.slice34 ^ this.state.slice138;
        this.state.slice138 = this.state.slice138 | this.state.slice10;
        this.state.slice140 = this.state.slice89 ^ this.state.slice26;
        this.state.slice81 = this.state.slice10 & this.state.slice140;
        this.state.slice81 = this.state.slice127 ^ this.state.slice81;
        this.state.slice81 = this.state.slice86 & this.state.slice81;
        this.state.slice127 = this.state.slice140 & ~this.state.slice10;
        this.state.slice73 = this.state.slice140 ^ this.state.slice73;
        this.state.slice74 = this.state.slice73 ^ this.state.slice74;
        this.state.slice74 = this.state.slice74 & ~this.state.slice105;
        this.state.slice89 = this.state.slice26 & this.state.slice89;
        this.state.slice138 = this.state.slice89 ^ this.state.slice138;
        this.state.slice138 = this.state.slice86 & this.state.slice138;
        this.state.slice89 = this.state.slice34 ^ this.state.slice2;
        this.state.slice73 = this.state.slice26 & ~this.state.slice89;
        this.state.slice73 = this.state.slice137 ^ this.state.slice73;
        this.state.slice73 = this.state.slice10 & this.state.slice73;
        this.state.slice73 = this.state.slice71 ^ this.state.slice73;
        this.state.slice73 = this.state.slice86 & ~this.state.slice73;
        this.state.slice127 = this.state.slice89 ^ this.state.slice127;
        this.state.slice81 = this.state.slice127 ^ this.state.slice81;
        this.state.slice81 = this.state.slice81 | this.state.slice105;
        this.state.slice127 = this.state.slice89 ^ this.state.slice10;
        this.state.slice145 = this.state.slice127 ^ this.state.slice145;
        this.state.slice74 = this.state.slice145 ^ this.state.slice74;
        // slice39 changes here; every earlier read of slice39, in the opening steps and the
        // slice147 chains, saw its entry value, and the block below reads only the new value.
        this.state.slice39 = this.state.slice74 ^ this.state.slice39;
        this.state.slice74 = this.state.slice39 | this.state.slice31;
        this.state.slice74 = this.state.slice74 & ~this.state.slice47;
        this.state.slice145 = this.state.slice31 & ~this.state.slice39;
        this.state.slice152 = this.state.slice145 ^ this.state.slice152;
        this.state.slice152 = this.state.slice63 & ~this.state.slice152;
        this.state.slice145 = this.state.slice39 | this.state.slice31;
        this.state.slice145 = this.state.slice65 ^ this.state.slice145;
        this.state.slice127 = this.state.slice145 & this.state.slice47;
        this.state.slice145 = this.state.slice145 & this.state.slice47;
        this.state.slice71 = this.state.slice39 | this.state.slice31;
        this.state.slice71 = this.state.slice151 ^ this.state.slice71;
        this.state.slice137 = this.state.slice47 & ~this.state.slice71;
        this.state.slice136 = this.state.slice39 | this.state.slice136;
        this.state.slice136 = this.state.slice31 ^ this.state.slice136;
        // (slice61 AND NOT slice39) XOR slice61 reduces to slice61 AND slice39. slice160 and
        // slice94 then clear it where slice31 and slice23 are 1, respectively.
        this.state.slice128 = this.state.slice61 & ~this.state.slice39;
        this.state.slice128 = this.state.slice61 ^ this.state.slice128;
        this.state.slice160 = this.state.slice128 & ~this.state.slice31;
        this.state.slice94 = this.state.slice128 & ~this.state.slice23;
        this.state.slice68 = this.state.slice65 & ~this.state.slice39;
        this.state.slice68 = this.state.slice97 ^ this.state.slice68;
        this.state.slice145 = this.state.slice68 ^ this.state.slice145;
        this.state.slice145 = this.state.slice63 & ~this.state.slice145;
        // (slice39 OR slice61) XOR slice61 is slice39 AND NOT slice61; slice76 and slice68 both
        // keep it where slice31 is 1, so they hold equal values.
        this.state.slice68 = this.state.slice39 | this.state.slice61;
        this.state.slice68 = this.state.slice61 ^ this.state.slice68;
        this.state.slice76 = this.state.slice68 & this.state.slice31;
        this.state.slice68 = this.state.slice68 & this.state.slice31;
        // slice141 still holds slice55 AND NOT slice31 from the slice31 combinations; ORed with
        // slice39, it feeds slice80 and slice127, and a second OR with slice39 rebuilds slice141
        // itself with slice65 XORed in.
        this.state.slice64 = this.state.slice39 | this.state.slice141;
        this.state.slice80 = this.state.slice47 | this.state.slice64;
        this.state.slice80 = this.state.slice71 ^ this.state.slice80;
        this.state.slice152 = this.state.slice80 ^ this.state.slice152;
        this.state.slice127 = this.state.slice64 ^ this.state.slice127;
        this.state.slice127 = this.state.slice63 & ~this.state.slice127;
        this.state.slice141 = this.state.slice39 | this.state.slice141;
        this.state.slice141 = this.state.slice65 ^ this.state.slice141;
        this.state.slice137 = this.state.slice141 ^ this.state.slice137;
        this.state.slice64 = this.state.slice31 & ~this.state.slice39;
        this.state.slice64 = this.state.slice142 ^ this.state.slice64;
        this.state.slice64 = this.state.slice64 & ~this.state.slice47;
        this.state.slice64 = this.state.slice141 ^ this.state.slice64;
        this.state.slice64 = this.state.slice63 & this.state.slice64;
        this.state.slice80 = this.state.slice77 & ~this.state.slice39;
        this.state.slice80 = this.state.slice55 ^ this.state.slice80;
        this.state.slice74 = this.state.slice80 ^ this.state.slice74;
        this.state.slice145 = this.state.slice74 ^ this.state.slice145;
        this.state.slice74 = this.state.slice77 & ~this.state.slice39;
        this.state.slice71 = this.state.slice39 | this.state.slice61;
        this.state.slice71 = this.state.slice31 & ~this.state.slice71;
        this.state.slice71 = this.state.slice23 | this.state.slice71;
        this.state.slice124 = this.state.slice39 | this.state.slice65;
        this.state.slice56 = this.state.slice39 | this.state.slice97;
        this.state.slice56 = this.state.slice151 ^ this.state.slice56;
        this.state.slice56 = this.state.slice47 & ~this.state.slice56;
        this.state.slice56 = this.state.slice124 ^ this.state.slice56;
        this.state.slice64 = this.state.slice56 ^ this.state.slice64;
        // slice56 = (slice39 OR slice97) XOR slice97 is slice39 AND NOT slice97; it is recomputed
        // because the first copy of slice39 OR slice97 was already consumed into slice64.
        this.state.slice65 = this.state.slice65 ^ this.state.slice39;
        this.state.slice65 = this.state.slice65 & this.state.slice47;
        this.state.slice56 = this.state.slice39 | this.state.slice97;
        this.state.slice56 = this.state.slice97 ^ this.state.slice56;
        this.state.slice65 = this.state.slice56 ^ this.state.slice65;
        this.state.slice65 = this.state.slice63 & this.state.slice65;
        this.state.slice124 = this.state.slice56 & ~this.state.slice47;
        this.state.slice124 = this.state.slice141 ^ this.state.slice124;
        this.state.slice127 = this.state.slice124 ^ this.state.slice127;
        this.state.slice77 = this.state.slice77 & ~this.state.slice39;
        this.state.slice77 = this.state.slice151 ^ this.state.slice77;
        this.state.slice151 = this.state.slice47 & ~this.state.slice77;
        this.state.slice151 = this.state.slice136 ^ this.state.slice151;
        this.state.slice136 = this.state.slice39 | this.state.slice55;
        this.state.slice136 = this.state.slice47 & ~this.state.slice136;
        this.state.slice136 = this.state.slice80 ^ this.state.slice136;
        this.state.slice65 = this.state.slice136 ^ this.state.slice65;
        this.state.slice136 = this.state.slice39 | this.state.slice61;
        this.state.slice80 = this.state.slice47 & ~this.state.slice39;
        this.state.slice80 = this.state.slice74 ^ this.state.slice80;
        this.state.slice80 = this.state.slice63 & ~this.state.slice80;
        this.state.slice80 = this.state.slice151 ^ this.state.slice80;
        this.state.slice151 = this.state.slice61 ^ this.state.slice39;
        this.state.slice160 = this.state.slice151 ^ this.state.slice160;
        this.state.slice160 = this.state.slice23 | this.state.slice160;
        this.state.slice97 = this.state.slice97 ^ this.state.slice39;
        this.state.slice97 = this.state.slice97 & this.state.slice47;
        this.state.slice97 = this.state.slice56 ^ this.state.slice97;
        this.state.slice97 = this.state.slice63 & ~this.state.slice97;
        this.state.slice97 = this.state.slice137 ^ this.state.slice97;
        this.state.slice137 = this.state.slice142 ^ this.state.slice39;
        this.state.slice137 = this.state.slice47 & ~this.state.slice137;
        this.state.slice137 = this.state.slice77 ^ this.state.slice137;
        this.state.slice137 = this.state.slice63 & this.state.slice137;
        this.state.slice142 = this.state.slice142 & ~this.state.slice39;
        this.state.slice142 = this.state.slice31 ^ this.state.slice142;
        this.state.slice142 = this.state.slice47 & ~this.state.slice142;
        this.state.slice137 = this.state.slice142 ^ this.state.slice137;
        this.state.slice142 = this.state.slice61 & ~this.state.slice39;
        this.state.slice142 = this.state.slice31 | this.state.slice142;
        this.state.slice142 = this.state.slice151 ^ this.state.slice142;
        this.state.slice142 = this.state.slice23 | this.state.slice142;
        // slice88 and slice67 are chained into slice113, then slice67 is reused as (slice10 AND
        // slice89) XOR slice140, and the sum passes through slice138 and slice81 into slice43.
        this.state.slice88 = this.state.slice89 ^ this.state.slice88;
        this.state.slice67 = this.state.slice88 ^ this.state.slice67;
        this.state.slice113 = this.state.slice67 ^ this.state.slice113;
        this.state.slice67 = this.state.slice10 & this.state.slice89;
        this.state.slice67 = this.state.slice140 ^ this.state.slice67;
        this.state.slice138 = this.state.slice67 ^ this.state.slice138;
        this.state.slice81 = this.state.slice138 ^ this.state.slice81;
        this.state.slice43 = this.state.slice81 ^ this.state.slice43;
        // slice81 and slice138 both get slice135 AND NOT slice43; only slice138 is XORed with
        // slice159, so slice81 keeps the bare mask for slice139.
        this.state.slice81 = this.state.slice135 & ~this.state.slice43;
        this.state.slice138 = this.state.slice135 & ~this.state.slice43;
        this.state.slice138 = this.state.slice159 ^ this.state.slice138;
        this.state.slice67 = this.state.slice121 & this.state.slice138;
        this.state.slice140 = this.state.slice112 & ~this.state.slice43;
        this.state.slice140 = this.state.slice121 & this.state.slice140;
        this.state.slice88 = this.state.slice129 & ~this.state.slice43;
        this.state.slice88 = this.state.slice164 ^ this.state.slice88;
        this.state.slice88 = this.state.slice35 & ~this.state.slice88;
        this.state.slice77 = this.state.slice43 | this.state.slice5;
        this.state.slice77 = this.state.slice51 ^ this.state.slice77;
        this.state.slice77 = this.state.slice121 & this.state.slice77;
        // slice5 AND NOT slice43 is recomputed into slice56, slice74, slice124, slice104 and
        // slice164, because each copy is XORed with a different word straight away. The last copy,
        // XORed with slice5, becomes slice5 AND slice43.
        this.state.slice56 = this.state.slice5 & ~this.state.slice43;
        this.state.slice56 = this.state.slice51 ^ this.state.slice56;
        this.state.slice74 = this.state.slice5 & ~this.state.slice43;
        this.state.slice74 = this.state.slice135 ^ this.state.slice74;
        this.state.slice74 = this.state.slice121 & this.state.slice74;
        this.state.slice124 = this.state.slice5 & ~this.state.slice43;
        this.state.slice124 = this.state.slice159 ^ this.state.slice124;
        this.state.slice74 = this.state.slice124 ^ this.state.slice74;
        this.state.slice74 = this.state.slice35 & ~this.state.slice74;
        this.state.slice124 = this.state.slice43 | this.state.slice112;
        this.state.slice141 = this.state.slice121 & ~this.state.slice124;
        this.state.slice104 = this.state.slice129 ^ this.state.slice43;
        this.state.slice140 = this.state.slice104 ^ this.state.slice140;
        this.state.slice104 = this.state.slice135 & ~this.state.slice43;
        this.state.slice104 = this.state.slice5 ^ this.state.slice104;
        this.state.slice104 = this.state.slice104 | this.state.slice121;
        this.state.slice104 = this.state.slice56 ^ this.state.slice104;
        // slice139 = ((slice118 XOR slice43) AND slice121) XOR slice81, which keeps slice35 only
        // where that value is 0, and is then XORed with slice104. It is consumed near the end as
        // the base to which the slice27-gated slice77 term is added for slice6.
        this.state.slice139 = this.state.slice118 ^ this.state.slice43;
        this.state.slice139 = this.state.slice121 & this.state.slice139;
        this.state.slice139 = this.state.slice81 ^ this.state.slice139;
        this.state.slice139 = this.state.slice35 & ~this.state.slice139;
        this.state.slice139 = this.state.slice104 ^ this.state.slice139;
        this.state.slice104 = this.state.slice43 | this.state.slice118;
        this.state.slice104 = this.state.slice121 & this.state.slice104;
        this.state.slice104 = this.state.slice138 ^ this.state.slice104;
        this.state.slice88 = this.state.slice104 ^ this.state.slice88;
        this.state.slice104 = this.state.slice5 & ~this.state.slice43;
        this.state.slice104 = this.state.slice118 ^ this.state.slice104;
        this.state.slice104 = this.state.slice121 & ~this.state.slice104;
        this.state.slice129 = this.state.slice129 & ~this.state.slice43;
        this.state.slice129 = this.state.slice135 ^ this.state.slice129;
        this.state.slice135 = this.state.slice43 | this.state.slice5;
        this.state.slice135 = this.state.slice112 ^ this.state.slice135;
        this.state.slice135 = this.state.slice135 | this.state.slice121;
        this.state.slice135 = this.state.slice124 ^ this.state.slice135;
        this.state.slice135 = this.state.slice35 & this.state.slice135;
        this.state.slice135 = this.state.slice140 ^ this.state.slice135;
        // slice27 gates the large slice35 sums: slice135 and slice159 keep slice27 only where the
        // sum is 0, while slice77 and slice118 are ANDed with it.
        this.state.slice135 = this.state.slice27 & ~this.state.slice135;
        this.state.slice159 = this.state.slice43 | this.state.slice159;
        this.state.slice159 = this.state.slice112 ^ this.state.slice159;
        this.state.slice67 = this.state.slice159 ^ this.state.slice67;
        this.state.slice159 = this.state.slice164 ^ this.state.slice43;
        this.state.slice140 = this.state.slice121 & this.state.slice159;
        this.state.slice140 = this.state.slice56 ^ this.state.slice140;
        this.state.slice56 = this.state.slice159 ^ this.state.slice121;
        this.state.slice74 = this.state.slice56 ^ this.state.slice74;
        this.state.slice135 = this.state.slice74 ^ this.state.slice135;
        this.state.slice135 = this.state.slice135 ^ this.state.slice86;
        this.state.slice159 = this.state.slice121 & ~this.state.slice159;
        this.state.slice159 = this.state.slice129 ^ this.state.slice159;
        this.state.slice159 = this.state.slice35 & this.state.slice159;
        this.state.slice159 = this.state.slice164 ^ this.state.slice159;
        this.state.slice159 = this.state.slice27 & ~this.state.slice159;
        this.state.slice164 = this.state.slice5 & ~this.state.slice43;
        this.state.slice164 = this.state.slice5 ^ this.state.slice164;
        this.state.slice104 = this.state.slice164 ^ this.state.slice104;
        this.state.slice104 = this.state.slice35 & ~this.state.slice104;
        this.state.slice104 = this.state.slice67 ^ this.state.slice104;
        this.state.slice159 = this.state.slice104 ^ this.state.slice159;
        // slice46 changes here, after every read of its entry value; slice6, slice20 and slice45
        // follow the same pattern further on.
        this.state.slice46 = this.state.slice159 ^ this.state.slice46;
        this.state.slice159 = this.state.slice43 | this.state.slice51;
        this.state.slice159 = this.state.slice112 ^ this.state.slice159;
        this.state.slice77 = this.state.slice159 ^ this.state.slice77;
        this.state.slice77 = this.state.slice35 & ~this.state.slice77;
        this.state.slice77 = this.state.slice140 ^ this.state.slice77;
        this.state.slice77 = this.state.slice77 & this.state.slice27;
        this.state.slice77 = this.state.slice139 ^ this.state.slice77;
        // All reads of slice6 in this method come before this update, so the new slice6 only
        // affects the next call or any other reader of the state.
        this.state.slice6 = this.state.slice77 ^ this.state.slice6;
        this.state.slice77 = this.state.slice43 | this.state.slice5;
        this.state.slice141 = this.state.slice77 ^ this.state.slice141;
        this.state.slice118 = this.state.slice118 & ~this.state.slice43;
        this.state.slice118 = this.state.slice35 & this.state.slice118;
        this.state.slice118 = this.state.slice141 ^ this.state.slice118;
        this.state.slice118 = this.state.slice27 & this.state.slice118;
        this.state.slice118 = this.state.slice88 ^ this.state.slice118;
        this.state.slice20 = this.state.slice118 ^ this.state.slice20;
        // slice89 = (slice26 AND slice89) XOR slice157 is chained through slice103, widened by
        // slice105 and XORed with slice113 into slice45.
        this.state.slice89 = this.state.slice26 & this.state.slice89;
        this.state.slice89 = this.state.slice157 ^ this.state.slice89;
        this.state.slice103 = this.state.slice89 ^ this.state.slice103;
        this.state.slice103 = this.state.slice105 | this.state.slice103;
        this.state.slice103 = this.state.slice113 ^ this.state.slice103;
        this.state.slice45 = this.state.slice103 ^ this.state.slice45;
        // The closing combinations of slice45, slice29 and slice53: slice113 = (slice53 OR slice45
        // OR slice29) XOR slice29, which is (slice53 OR slice45) AND NOT slice29; slice89 =
        // (slice53 OR slice45) XOR slice45, which is slice53 AND NOT slice45; and slice157 =
        // slice45 AND NOT slice53. For slice45 = 1100, slice29 = 0001 and slice53 = 1010 these are
        // 1110, 0010 and 0100.
        this.state.slice103 = this.state.slice45 | this.state.slice29;
        this.state.slice113 = this.state.slice53 | this.state.slice103;
        this.state.slice113 = this.state.slice29 ^ this.state.slice113;
        this.state.slice89 = this.state.slice53 | this.state.slice45;
        this.state.slice89 = this.state.slice45 ^ this.state.slice89;
        this.state.slice157 = this.state.slice45 & ~this.state.slice53;
    }
}
